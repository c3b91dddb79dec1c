package com.sellanex.nicm.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellanex.nicm.R;
import com.sellanex.nicm.SchoolStuff;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FTP uploads to the school's file host (prefs ftp_host_name, ftp_username, ftp_password, port 21).
 * The FTP root is the folder served at the school's Backend URL, so ProfilePic/x.png is then
 * served at Backend + "ProfilePic/x.png". All calls block except createDirectory.
 */
public class FileUploader {
    private static final int PORT = 21;
    public boolean flag;
    private final Context context;
    private final SharedPreferences sPref;

    public FileUploader(Context context) {
        this.context = context;
        sPref = context.getSharedPreferences(context.getString(R.string.spref_name), Context.MODE_PRIVATE);
    }

    /** Makes the user's folder on a background thread and records it in pref folder_created. */
    public void createDirectory(final String userName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FTPClient ftp = connect();
                    try {
                        if (ftp.makeDirectory(userName) || ftp.changeWorkingDirectory(userName))
                            sPref.edit().putString("folder_created", context.getString(R.string.bool_true)).commit();
                    } finally {
                        close(ftp);
                    }
                } catch (IOException e) {
                    SchoolStuff.log("FileUploader", "createDirectory: " + e.getMessage());
                }
            }
        }).start();
    }

    public void uploadProfilePic(File file) throws IOException {
        flag = store(context.getString(R.string.profilepic_path), file);
    }

    /** Stores the file as Attachments/<its name>; true when the server accepted it. */
    public boolean uploadAttachment(File file) throws IOException {
        return store(context.getString(R.string.attachment_path), file);
    }

    public void deleteProfilePic(String name) throws IOException {
        FTPClient ftp = connect();
        try {
            ftp.deleteFile(context.getString(R.string.profilepic_path) + name);
        } finally {
            close(ftp);
        }
    }

    private boolean store(String folder, File file) throws IOException {
        FTPClient ftp = connect();
        InputStream in = new FileInputStream(file);
        try {
            ftp.makeDirectory(folder);
            return ftp.storeFile(folder + file.getName(), in);
        } finally {
            in.close();
            close(ftp);
        }
    }

    private FTPClient connect() throws IOException {
        FTPClient ftp = new FTPClient();
        ftp.connect(sPref.getString("ftp_host_name", ""), PORT);
        if (!ftp.login(sPref.getString("ftp_username", ""), sPref.getString("ftp_password", ""))) {
            ftp.disconnect();
            throw new IOException("FTP login failed");
        }
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        return ftp;
    }

    private void close(FTPClient ftp) throws IOException {
        ftp.logout();
        ftp.disconnect();
    }
}
