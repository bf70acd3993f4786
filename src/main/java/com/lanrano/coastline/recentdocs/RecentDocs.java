/*
 * Keeps a list of up to 10 path strings, oldest first and newest last, and stores it one per line
 * in a file in the app's private files directory. A single shared instance is created on the first
 * getInstance call, which loads the file. addRecent moves a repeated path to the end, drops the
 * oldest entry when the list is full, and rewrites the file. getRecent and getRecentCount first
 * drop paths whose file no longer exists, and rewrite the file only when something was dropped.
 */
package com.lanrano.coastline.recentdocs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class RecentDocs {
    private final int MAX_RECENT = 10;
    private final String RECENT_FILE = "recent_files";

    private ArrayList<String> mData = new ArrayList<>();
    private Context mContext;
    private static RecentDocs mInstance = null;

    private RecentDocs(Context context) {
        mContext = context;
        File recentFile = new File(mContext.getFilesDir(), RECENT_FILE);
        // If the file is missing or unreadable, the IOException is caught and the list keeps
        // whatever lines were read, which is none on first run.
        try (BufferedReader reader = new BufferedReader(new FileReader(recentFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                mData.add(line);
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static RecentDocs getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RecentDocs(context);
        }
        return mInstance;
    }

    public void addRecent(String str) {
        for (int i = 0; i < mData.size(); i++) {
            if (str.compareTo(mData.get(i)) == 0) {
                mData.remove(i);
                break;
            }
        }

        // This check runs after any duplicate is removed, so re-adding a path already in a full
        // list evicts nothing: 10 entries, duplicate removed leaves 9, and appending brings it
        // back to 10.
        if (mData.size() == MAX_RECENT) {
            mData.remove(0);
        }
        mData.add(str);
        save();
    }

    public ArrayList<String> getRecent() {
        ArrayList<String> tempData = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            File f = new File(mData.get(i));
            if (f.exists()) {
                tempData.add(mData.get(i));
            }
        }
        // tempData holds a subset of mData in the same order, so a smaller size means at least one
        // path was dropped.
        if (mData.size() > tempData.size()) {
            mData = new ArrayList<> (tempData);
            save();
        }

        // Returns the held list object itself, oldest first.
        return mData;
    }

    public int getRecentCount() {
        ArrayList<String> tempData = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            File f = new File(mData.get(i));
            if (f.exists()) {
                tempData.add(mData.get(i));
            }
        }
        if (mData.size() > tempData.size()) {
            mData = new ArrayList<> (tempData);
            save();
        }

        return mData.size();
    }

    private void save() {
        File recentFile = new File(mContext.getFilesDir(), RECENT_FILE);
        // FileOutputStream truncates the file, so each save writes the whole list in the line
        // format the constructor reads back.
        try (FileOutputStream stream = new FileOutputStream( recentFile );
             OutputStreamWriter writer = new OutputStreamWriter(stream)) {

            for (int i = 0; i < mData.size(); i++) {
                writer.append(mData.get(i) + '\n');
            }
        }
        catch (IOException e) {
        }
    }
}
