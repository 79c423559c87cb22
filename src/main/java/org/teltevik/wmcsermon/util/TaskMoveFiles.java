package org.teltevik.wmcsermon.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.CustomProgressDialog;

/**
 * Moves the data folder from extra srcLocation to extra tarLocation (both ".../data/") with a
 * progress dialog, then finishes. The caller has already saved the new storage path; when the
 * move fails the old path is put back and the source is left as it was.
 */
public class TaskMoveFiles extends AppCompatActivity {
    private static final String TAG = "TaskMoveFiles";

    private CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String src = intent.getStringExtra("srcLocation");
        String tar = intent.getStringExtra("tarLocation");

        dialog = new CustomProgressDialog(this, CustomProgressDialog.MODE_HORIZONTAL);
        dialog.setMessage(getString(R.string.title_file_transferring));
        dialog.setCancelable(false);
        dialog.setMax(100);
        dialog.show();

        new MoveTask(src, tar).execute();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    private class MoveTask extends AsyncTask<Void, Integer, Boolean> {
        private final String src;
        private final String tar;

        MoveTask(String src, String tar) {
            this.src = src;
            this.tar = tar;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (src == null || tar == null) return false;
            File srcDir = new File(src);
            File tarDir = new File(tar);
            if (!srcDir.exists()) return true; // nothing to move
            try {
                String s = srcDir.getCanonicalPath() + File.separator;
                String t = tarDir.getCanonicalPath() + File.separator;
                if (s.equals(t)) return true;
                if (t.startsWith(s)) return false; // target inside the source
            } catch (IOException e) {
                return false;
            }

            List<File> files = new ArrayList<>();
            listFiles(srcDir, files);
            int srcLen = srcDir.getAbsolutePath().length();
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                File dst = new File(tarDir, f.getAbsolutePath().substring(srcLen));
                if (!Common.copyfile(f, dst) || dst.length() != f.length()) {
                    DLog.v(TAG, "copy failed: " + f);
                    return false;
                }
                publishProgress((i + 1) * 100 / files.size());
            }
            // Everything is at the target: remove the source tree.
            deleteTree(srcDir);
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (dialog != null) dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (!ok) {
                restoreStoragePath();
                Toast.makeText(TaskMoveFiles.this, getString(R.string.err_cant_file_storage), Toast.LENGTH_LONG).show();
            }
            setResult(ok ? RESULT_OK : RESULT_CANCELED);
            finish();
        }

        private void restoreStoragePath() {
            if (src == null) return;
            String root = new File(src).getAbsolutePath();
            if (root.endsWith("/data")) root = root.substring(0, root.length() - "/data".length());
            getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE).edit().putString("ext_staorage_path", root).apply();
            Common.MY_STORAGE_PATH = root;
        }
    }

    private static void listFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File c : children) {
            if (c.isDirectory()) listFiles(c, out);
            else out.add(c);
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        if (!f.delete()) DLog.v(TAG, "not deleted: " + f);
    }
}
