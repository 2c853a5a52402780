/*
 * Packs files and directories into one zip archive. The public zip overloads reject empty input,
 * derive a target beside the first file when none is given, then open one ZipOutputStream;
 * zipDirectory walks directories recursively, and zipFile copies each regular file into its own
 * entry through one shared 8192-byte buffer. The static currentInput records the last opened input
 * so the finally block can close it. Callers get the target back only when the archive was fully
 * written, otherwise null.
 */
package com.normezo.watch.companion.util;

import com.normezo.watch.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * If the file cannot be opened, this logs and returns without adding an entry, so the archive
     * carries on; read or write errors after that propagate to zip. The previous entry needs no
     * explicit close because putNextEntry closes it.
     */
    private static void zipFile(File fileToZip, String fileName, ZipOutputStream zipOut, byte[] buffer) throws IOException {
        Log.v("Util-Zip", "DoZip : " + fileToZip + ", To : " + fileName);
        BufferedInputStream origin;
        try {
            FileInputStream fi = new FileInputStream(fileToZip);
            origin = new BufferedInputStream(fi, BUFFER_SIZE);
            currentInput = origin;
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("Util-Zip", "Zip : doZip Fail", e);
            return;
        }
        ZipEntry entry = new ZipEntry(fileName);
        zipOut.putNextEntry(entry);
        int count;
        while ((count = origin.read(buffer, 0, BUFFER_SIZE)) != -1) {
            zipOut.write(buffer, 0, count);
        }
        origin.close();
    }

    /**
     * Measuring from the parent of dir keeps the directory's own name in every entry path.
     */
    private static void zipDirectory(File dir, ZipOutputStream zipOut, byte[] buffer) throws IOException {
        zipDirectory(dir, dir.getParent().length(), zipOut, buffer);
    }

    private static void zipDirectory(File dir, int baseLen, ZipOutputStream zipOut, byte[] buffer) throws IOException {
        // Only regular files become entries, so empty directories leave nothing in the archive. If
        // listFiles returns null, the resulting exception ends the whole zip with a null result.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                Log.v("Util-Zip", "Zip : " + file);
                zipDirectory(file, baseLen, zipOut, buffer);
            }
            else {
                String filePath = file.getPath();
                // This strips the parent of the top directory being zipped, keeping a leading slash.
                // /a/b/c.txt under /a/b becomes "/b/c.txt". /a/b/d/e.txt, reached through /a/b/d,
                // becomes "/b/d/e.txt".
                filePath = filePath.substring(baseLen);
                zipFile(file, filePath, zipOut, buffer);
            }
        }
    }

    /**
     * 将一个文件打包
     * @param file 要打包的文件
     * @return 返回打包后的文件， 失败返回null
     */
    public static File zip(File file) {
        if (file == null) {
            Log.w("Util-Zip", "No File to Zip!!");
            return null;
        }
        return zip(new File[]{file});
    }

    /**
     * 将一堆文件打包成一个文件：zip文件放在第一个文件所在目录，名字为第一个文件名去掉扩展名再加.zip
     * @param files 要打包的文件列表
     * @return 返回打包后的文件， 失败返回null
     */
    public static File zip(File[] files) {
        Log.d("Util-Zip", "Zip Files : " + files);
        File targetZip = null;
        if (files == null || files.length == 0) {
            Log.w("Util-Zip", "No Files to Zip!!");
            return null;
        }
        // With a null first element targetZip stays null, and the three-argument zip returns null.
        if (files[0] != null) {
            String targetZipParent = files[0].getParent();
            String fileName = files[0].getName();
            // Strips only the last extension: report.tar.gz gives report.tar.zip, logs gives
            // logs.zip, and .profile gives just .zip.
            fileName = fileName.replaceFirst("[.][^.]+$", "");
            targetZip = new File(targetZipParent, fileName + ".zip");
        }
        return zip(files, targetZip);
    }

    private static BufferedInputStream currentInput = null;

    private static final int BUFFER_SIZE = 8192;

    /**
     * @param files  要打包的文件
     * @param toFile 要打包成的文件
     * @return 打包正确则返回打包后的文件toFile，否则返回null
     */
    public static File zip(File[] files, File toFile) {
        boolean ret = false;

        Log.d("Util-Zip", "Zip Files : " + Arrays.toString(files) + ", " + (files == null ? 0 : files.length) + ", To : " + toFile);
        if (files == null || files.length == 0) {
            Log.w("Util-Zip", "No Files to Zip!!");
            return null;
        }
        if (toFile == null) {
            Log.w("Util-Zip", "No Target ZipFile!!");
            return null;
        }

        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(toFile)));
            byte[] buffer = new byte[BUFFER_SIZE];
            for (File file : files) {
                Log.v("Util-Zip", "Zip : " + file);
                // Null or missing elements are skipped with a warning; if all are skipped, an
                // empty archive is still written and returned.
                if (file != null && file.exists()) {
                    if (file.isDirectory()) {
                        zipDirectory(file, zipOut, buffer);
                    } else {
                        // Top-level files use their bare name, so two same-named inputs from
                        // different folders make putNextEntry throw and the whole zip returns
                        // null.
                        zipFile(file, file.getName(), zipOut, buffer);
                    }
                } else {
                    Log.w("Util-Zip", "File : " + file + " is Null or not Exists!!");
                }
            }
            // Closing writes the central directory, so ret is set only after this succeeds.
            zipOut.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Util-Zip", "Zip Fail", e);
        } finally {
            // Covers a read that threw mid-file before zipFile closed its stream; after a clean
            // run this refers to an already closed stream.
            if (currentInput != null) {
                try {
                    currentInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                currentInput = null;
            }
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret ? toFile : null;
    }

}
