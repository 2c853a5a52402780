/*
 * Singleton over the WatchApps table. It saves rows one at a time or as a list in one transaction,
 * reads them by position in title order or by package and title, and shifts AppIndex values when
 * an app is moved. A static flag records that the data has been loaded; only setDataReady changes
 * it, and only to true.
 */
package com.normezo.watch.companion.app;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.List;

public class WatchAppManager {
    private static final String TAG = "WatchApp-Manager";

    /**
     * Created on the first call to getManager.
     */
    private static WatchAppManager instance;

    private static boolean dataReady = false;

    private WatchAppManager() { }

    public static WatchAppManager getManager() {
        if (instance == null)
            instance = new WatchAppManager();

        return instance;
    }

    public boolean add(WatchApp app){
        boolean result = false;
        Log.d(TAG,"Add : " + app);
        // save returns the new row id, so a positive value means the row was written.
        long rid = app.save();
        if (rid > 0)
            result = true;
        return result;
    }

    /**
     * Returns true only if every save gave a positive id and no exception was thrown; an exception
     * skips setTransactionSuccessful, so endTransaction rolls back every row. An empty list
     * returns true.
     */
    public boolean add(List<WatchApp> list){
        Log.d(TAG, "Add Items : " + list.size());
        boolean result = true;
        ActiveAndroid.beginTransaction();
        try {
            for (WatchApp app : list){
                result &= add(app);
            }
            ActiveAndroid.setTransactionSuccessful();
            result &= true;
        }catch (Exception e){
            e.printStackTrace();
            result &= false;
        }finally {
            ActiveAndroid.endTransaction();
        }
        return result;
    }

    public void delete(WatchApp app){
        Log.d(TAG, "Delete : " + app);
        app.delete();
    }

    /**
     * The index is a position in title order, not the AppIndex column: 2 gives the third app
     * alphabetically, and an index past the end gives null.
     */
    public WatchApp get(int index){
        WatchApp result = new Select().from(WatchApp.class).
                orderBy("Title ASC").
                offset(index).
                executeSingle();
        Log.d(TAG, "Get : " + index + ", " + result);
        return result;
    }


    /**
     * A null title matches on package alone and returns the first such row.
     */
    public WatchApp get(String pkgName, String title){
        WatchApp result;
        if (title != null) {
            result = new Select().from(WatchApp.class).where("PackageName=?", pkgName)
                    .where("Title=?", title).executeSingle();
        }else {
            result = new Select().from(WatchApp.class).where("PackageName=?", pkgName).executeSingle();
        }

        Log.d(TAG,"Get : " + pkgName +", " + result);
        return result;
    }

    public List<WatchApp> getAll(){
        List<WatchApp> list = new Select().from(WatchApp.class).
                orderBy("Title ASC").
                execute();

        Log.d(TAG,"Get All : " + list.size());
        for (WatchApp app : list){
            Log.d(TAG, "Get : " + app);
        }

        return list;
    }

    public boolean has(String pkgName, String title){
        WatchApp app = get(pkgName, title);
        boolean result = false;
        if (app != null)
            result = true;

        Log.d(TAG,"Has : " +  pkgName + ", " + result);
        return result;
    }

    public boolean isDataReady(){
        return dataReady;
    }

    /**
     * Moving from 5 to 2 sets row 5 to 2 and shifts rows 4, 3 and 2 to 5, 4 and 3; moving from 2
     * to 5 sets row 2 to 5 and shifts rows 3, 4 and 5 to 2, 3 and 4. The moved row is saved last,
     * so the AppIndex lookups inside the loop still find the row that held each index. When from
     * equals to, the row is saved unchanged.
     */
    public void reSort(int from, int to){
        WatchApp app;
        if (from > to){
            app = new Select().from(WatchApp.class).where("AppIndex=?",from).executeSingle();
            app.setIndex(to);
            for (int i = from - 1; i >= to; i--){
                WatchApp it = new Select().from(WatchApp.class).where("AppIndex=?",i).executeSingle();
                it.setIndex(i + 1);
                this.update(it);
            }

            this.update(app);
        }

        else {
            app = new Select().from(WatchApp.class).where("AppIndex=?",from).executeSingle();
            app.setIndex(to);
            for (int i = from + 1; i <= to; i++){
                WatchApp it = new Select().from(WatchApp.class).where("AppIndex=?",i).executeSingle();
                it.setIndex(i - 1);
                this.update(it);
            }

            this.update(app);
        }
    }

    public void setDataReady(){
        dataReady = true;
    }

    public void update(WatchApp app){
        Log.d(TAG,"Update : " + app);
        app.save();
    }

    /**
     * Rows are deleted one by one outside a transaction, so the title order makes no difference.
     */
    public void wipeAll(){
        List<WatchApp> watchAppList = new Select().from(WatchApp.class).
                orderBy("Title ASC").
                execute();
        for (WatchApp app : watchAppList){
            app.delete();
        }
    }
}
