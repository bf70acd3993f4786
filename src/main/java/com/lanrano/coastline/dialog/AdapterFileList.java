/*
 * Lists one directory's contents for a ListView in the open and save dialogs. The constructor does
 * all the work at once. It resolves the given path and reads the directory. It drops dot-names
 * unless the show-hidden preference is on, and sorts folders and files separately by name,
 * ignoring case. It stores a parent entry, then folders, then files. getView draws each row from
 * that fixed list, and getPath, getFileName and getFileType let callers build the next path to
 * open.
 */
package com.lanrano.coastline.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrano.coastline.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdapterFileList extends BaseAdapter
{
    /**
     * Rows in display order, built once in the constructor and never changed afterwards, so
     * position n here is row n on screen.
     */
    private ArrayList<FileEntry> m_data;
    private Context m_context = null;
    private String m_path = null;

    private static final String ROOT_DIRECTORY_NAME = "/";
    private static final String PARENT_DIRECTORY_NAME = "..";

    public enum FileType { PARENT_DIRECTORY, DIRECTORY, FILE };



    public AdapterFileList(Context context, String path)
    {
        m_context = context;

        // Check user preferences (do we need to include hidden files)
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean prefShowHidden = prefs.getBoolean("swShowHiddenFiles", false);

        // Check path
        try
        {
            // Canonicalizing resolves "..", which is how going up works: a caller passing
            // "/sdcard/Docs/.." gets m_path "/sdcard". It also turns the "//name" a caller builds
            // at the root into "/name".
            m_path = new File(path).getCanonicalPath();
        }
        catch (IOException e)
        {
            // This fallback leaves the path unresolved, so a ".." segment stays in m_path.
            m_path = new File(path).getAbsolutePath();
        }
        // An empty result is treated as the root.
        if (m_path.length() == 0) { m_path = ROOT_DIRECTORY_NAME; }

        // Obtain what we need from file system
        File[] files = new File(m_path).listFiles();
        ArrayList<FileEntry> listFolders = new ArrayList<FileEntry>();
        ArrayList<FileEntry> listFiles = new ArrayList<FileEntry>();
        // listFiles gives null when m_path is not a readable directory; then no entries are added
        // and only the parent row, if any, appears.
        if (files != null)
        {
            for (File file : files)
            {
                FileEntry item = new FileEntry();
                item.m_name = file.getName();

                if (file.isDirectory())
                {
                    item.m_type = FileType.DIRECTORY;
                    // A name starting with "." is hidden unless the preference is set; the same
                    // rule applies to plain files below.
                    if (item.m_name.startsWith(".") == false || prefShowHidden == true)
                    {
                        listFolders.add(item);
                    }
                }
                else
                {
                    item.m_type = FileType.FILE;
                    if (item.m_name.startsWith(".") == false || prefShowHidden == true)
                    {
                        listFiles.add(item);
                    }
                }
            }

            Comparator<FileEntry> fileComparator = new Comparator<FileEntry>()
            {
                @Override
                public int compare(FileEntry file1, FileEntry file2)
                {
                    return file1.m_name.compareToIgnoreCase(file2.m_name);
                }
            };

            // Folders and files are sorted apart so that, after the appends below, every folder
            // comes before every file.
            Collections.sort(listFolders, fileComparator);
            Collections.sort(listFiles, fileComparator);
        }


        // Prepare internal data for representation
        m_data = new ArrayList<FileEntry>();

        // No parent directory for root directory
        if (m_path.equals(ROOT_DIRECTORY_NAME) == false)
        {
            // Every directory except "/" gets a ".." row first; clicking it passes path + "/.."
            // back into this constructor, which canonicalizes it up one level.
            FileEntry parent = new FileEntry();
            parent.m_type = FileType.PARENT_DIRECTORY;
            parent.m_name = PARENT_DIRECTORY_NAME;
            m_data.add(parent);
        }
        m_data.addAll(listFolders);
        m_data.addAll(listFiles);
    }

    @Override
    public int getCount()
    {
        return m_data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return m_data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            LayoutInflater appInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = appInflater.inflate(R.layout.list_item_file_browser, parent, false);
        }

        TextView tv = convertView.findViewById(R.id.lblLabel);
        tv.setText(m_data.get(position).m_name);

        ImageView iv = convertView.findViewById(R.id.ivIcon);
        // Style and icon are set in both branches because a recycled convertView keeps the
        // previous row's settings: files get normal text, while folders and the parent row get
        // bold.
        if (m_data.get(position).m_type == FileType.FILE)
        {
            tv.setTypeface(null, Typeface.NORMAL);
            iv.setImageResource(R.drawable.ic_file);
        }
        else
        {
            tv.setTypeface(null, Typeface.BOLD);
            if (m_data.get(position).m_type == FileType.DIRECTORY)
                iv.setImageResource(R.drawable.ic_folder);
            else
                iv.setImageResource(R.drawable.ic_uplevel);
        }

        return convertView;
    }

    public String getPath()
    {
        return m_path;
    }

    public String getFileName(int position)
    {
        return m_data.get(position).m_name;
    }

    public FileType getFileType(int position)
    {
        return m_data.get(position).m_type;
    }



    public class FileEntry
    {
        String m_name;
        FileType m_type;
    }
}
