/*
 * Gathers device identity values for this watch build and returns them as a JSON string or a raw
 * serial. getExtraInfo combines a model and build number read from system properties with a CPU
 * id, which comes from secure settings or, when that is empty, from parsing the output of a shell
 * command. Errors in each helper are caught and printed, so callers get null, zero or an empty
 * string rather than an exception.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class Util {

    private static String getNormezoModel() {
        String model = getSystemProperty("ro.build.normezo.model");
        Log.d("IwdsNormezo", "Normezo Model : " + model);
        return model;
    }

    private static String getCpuId(Context context) {
        String cpuId = null;
        try {
            cpuId = Settings.Secure.getString(context.getContentResolver(), "normezo_cpuid");
            if (TextUtils.isEmpty(cpuId)) {
                // Fall back to the chip number exposed by the kernel
                String output = execShellCommand("cat proc/jz/efuse/chip_num");
                // The output has a newline added to each line, and any stderr lines come first, so
                // error text makes this prefix check fail. For "chip_num: 1234\n", the split gives
                // two parts and trim yields "1234". A value with another colon gives more parts,
                // so cpuId stays null.
                if (output != null && output.startsWith("chip_num:")) {
                    String[] pair = output.split(":");
                    if (pair.length == 2) {
                        cpuId = pair[1].trim();
                    }
                }
            } else {
                Log.d("IwdsNormezo", "From Settings CpuId : [" + cpuId + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuId;
    }

    /**
     * The method is called reflectively through the platform's hidden android.os.SystemProperties
     * class. Any lookup or invoke failure leaves the result null.
     */
    private static String getSystemProperty(String key) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) get.invoke(c, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The result is 0 when the property is empty or missing, or when it is not a valid integer.
     */
    private static int getNormezoBuildNumber() {
        int buildNumber = 0;
        String value = getSystemProperty("ro.build.normezo.number");
        if (!TextUtils.isEmpty(value)) {
            try {
                buildNumber = Integer.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buildNumber;
    }

    /**
     * Stderr is drained completely before stdout. Each stream's loop also stops at a line reading
     * exactly "null". If the command fails, the result is an empty string, not null.
     */
    private static String execShellCommand(String cmd) {
        String response = "";
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = error.readLine()) != null && !line.equals("null")) {
                response += line + "\n";
            }
            while ((line = input.readLine()) != null && !line.equals("null")) {
                response += line + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("IwdsNormezo", "Exec <" + cmd + "> : " + response);
        return response;
    }

    public static String getExtraInfo(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hmModel", getNormezoModel());
            jsonObject.put("hmBuildNum", getNormezoBuildNumber());
            jsonObject.put("cpuId", getCpuId(context));
            jsonObject.put("v", 1);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line is reached only when building or serializing the JSON threw an exception.
        return null;
    }

    public static String getNormezoSN() {
        String value = getSystemProperty("ro.sn.serial_numbers");
        Log.d("IwdsNormezo", "Normezo SN : " + value);
        return value;
    }
}
