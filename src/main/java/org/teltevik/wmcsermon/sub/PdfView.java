/*
 * Decrypts an AES-encrypted PDF from the app's storage folder into a temporary cache file and
 * opens it in one external PDF viewer app through a FileProvider URI. onCreate must run first: it
 * sets the temp file path, loads the key into Common.MY_ENC_KEY and builds the source path.
 * openSimplePdfViewer then shows a progress dialog and posts the work to a background
 * HandlerThread. That work deletes the old temp file, builds a PDFDecryptor, decrypts with
 * doInBackground and, on success, calls preparePdfViewer. onDestroy dismisses the dialog, deletes
 * the temp file and quits the thread.
 */
package org.teltevik.wmcsermon.sub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;

public class PdfView {

    /**
     * Passed to setPackage so only this viewer app can receive the intent; PDFVIEWAPP_ adds a
     * language query parameter and is used only in the store links.
     */
    public static final String PDFViewer_ = "com.jiwoosoft.pdfviewer";
    public static final String PDFVIEWAPP_ = "com.jiwoosoft.pdfviewer" + "&hl=ko";

    private Context context;

    private CustomProgressDialog mProgressDialog; //프로그래스 다이얼로그
    /**
     * Created on first use in openSimplePdfViewer and reused by later calls; onDestroy quits it
     * and clears it so the next open starts a new one.
     */
    public HandlerThread workHandlerThread;
    private Handler workHandler;

    private String lang_snm;
    private String script_file_nm;

    /**
     * Replaced on each open; doInBackground reads its cipher and key, so it must be assigned
     * before that call.
     */
    private PDFDecryptor pdfCrypter = null;
    private String tmpPDFFileNm;

    public PdfView() {}

    /**
     * Wraps an AES cipher in ECB mode with PKCS5 padding and a key made from the UTF-8 bytes of a
     * string. The key must encode to 16, 24 or 32 bytes, for example 16 ASCII characters for
     * AES-128. Any other length makes Cipher.init throw in doInBackground, which then returns 0.
     */
    public static class PDFDecryptor {
        /**
         * 키값을 가지는 인스턴스 변수
         */
        public SecretKeySpec EncKey;
        /**
         * 복호화를 시행하는 인스턴스 변수
         */
        public Cipher rijndael;
        /**
         * 생성자 : 복호화 키와 암호화 객체를 준비한다.
         * @param key - 복호화 키
         */
        public PDFDecryptor(String key) throws Exception {
            // onCreate stores "" when the preference is missing, so this throw is reached then;
            // openSimplePdfViewer catches it and no viewer is launched.
            if(key == null || key.equals("")) {
                throw new Exception("The key can not be null or an empty string.");
            }
            this.rijndael = Cipher.getInstance("AES/ECB/PKCS5Padding");

            // Each branch encodes the key as UTF-8 and differs only in how the charset is named.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.EncKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                this.EncKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            } else {
                this.EncKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            }
        }
    }

    public PdfView(Context context, String script_file_nm, String lang_snm) {
        this.context = context;
        this.script_file_nm = script_file_nm;
        this.lang_snm = lang_snm;
    }
    public void onCreate() {
        // The name is fixed, so each open overwrites the same temp file and deletePdfFileCache can
        // find it again. deletePdfFileCache and onDestroy build a File from this field, so they
        // need onCreate to have run first.
        this.tmpPDFFileNm = context.getCacheDir() .getAbsolutePath() + "/1851426170.pdf";

        SharedPreferences sf = context.getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        Common.MY_ENC_KEY = sf.getString("MY_ENC_KEY", "");

        // Source layout is storage root, then data, then the language code, then growing, then the
        // script file name.
        String path = Common.MY_STORAGE_PATH + "/data/" + this.lang_snm + "/growing/" + this.script_file_nm;
        File fileRoot = new File(path);
        File targetDir = new File(fileRoot.getAbsolutePath());

        if (targetDir.exists()) {
            openSimplePdfViewer(targetDir);
        } else {
            makeToast(this.context.getResources().getString(R.string.err_file_not_found));
        }
    }

    private void openSimplePdfViewer(File targetDir) {
        mProgressDialog = new CustomProgressDialog(context);
        mProgressDialog.setTitle("PDF");
        mProgressDialog.setMessage("File Loading...");
        mProgressDialog.setStyle(CustomProgressDialog.MODE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        if (workHandlerThread == null || workHandler == null) {
            workHandlerThread = new HandlerThread("workHandler");
            workHandlerThread.start();
            workHandler = new Handler(workHandlerThread.getLooper());
        }
        // Decryption runs off the UI thread. The final runOnUiThread dismisses the dialog whether
        // or not decryption worked, and it casts context to Activity.
        workHandler.post(() -> {
            String filePath = targetDir.getAbsolutePath();

            File file = new File(filePath);

            //파일체크
            if (file.exists()) {
                //파일 복호화
                try {
                    //이전파일 삭제
                    deletePdfFileCache();

                    pdfCrypter = new PDFDecryptor(Common.MY_ENC_KEY);
                    //pdf파일을 임시파일로 복호화
                    int result = doInBackground(file.getAbsolutePath(), tmpPDFFileNm);
                    // result is 1 only when the whole file went through update and doFinal without
                    // an exception.
                    if(result == 1) {
                        preparePdfViewer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                makeToast(context.getResources().getString(R.string.err_file_not_found));
            }

            ((Activity)context).runOnUiThread(() -> {
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            });
        });
    }

    /**
     * Streams the file in 1024-byte chunks through Cipher.update, and doFinal removes the padding.
     * It returns 1 on success and 0 on any exception. A partly written output file can remain
     * after a failure until the next open or onDestroy deletes it.
     */
    private int doInBackground(String decryptPath, String destPath) {
        int result = 0;

        InputStream is = null;
        OutputStream os = null;
        try {
            File eFile = new File(decryptPath);
            File dFile = new File(destPath);

            is = new BufferedInputStream(new FileInputStream(eFile));
            os = new BufferedOutputStream(new FileOutputStream(dFile));

            byte[] buffer = new byte[1024];
            int read = -1;

            /**
             * 파일의 끝까지 읽어와서 복호화를 한다.
             */
            pdfCrypter.rijndael.init(Cipher.DECRYPT_MODE, pdfCrypter.EncKey);
            while ((read = is.read(buffer)) != -1) {
                os.write(pdfCrypter.rijndael.update(buffer, 0, read));
            }
            // Throws BadPaddingException or IllegalBlockSizeException when the key is wrong or the
            // encrypted length is not a multiple of 16 bytes.
            os.write(pdfCrypter.rijndael.doFinal());
            os.close();
            result = 1;
        } catch (IllegalBlockSizeException ex) {
            ex.printStackTrace();
        } catch (BadPaddingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void preparePdfViewer(){
        try {

            File pdfFile = new File(tmpPDFFileNm);
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths; the outer catch handles it.
            Uri path = FileProvider.getUriForFile(context, "org.teltevik.wmcsermon", pdfFile);
            if(!pdfFile.exists()){
                makeToast(context.getResources().getString(R.string.err_file_not_found));
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(PDFViewer_);
            // The read grant lets the viewer open the content URI without any storage permission
            // of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(path, "application/pdf");

            // An empty list means the target viewer package is not installed, or it cannot handle
            // PDFs.
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            if(activities != null && activities.size() > 0) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Opens the viewer's store page only when networkStatus is nonzero. It tries the
                // market scheme first and falls back to the web page when no store app handles
                // that scheme.
                if(Common.networkStatus(context) != 0)  {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PDFVIEWAPP_)));
                    } catch(android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PDFVIEWAPP_)));
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // The null check and reset here keep the later dismiss in openSimplePdfViewer from
            // acting on the same dialog twice.
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    private void deletePdfFileCache() {
        File pdfFile = new File(tmpPDFFileNm);
        if(pdfFile.exists()){
            // Deletes through the content resolver and then directly on the file.
            Uri path = FileProvider.getUriForFile(context, "org.teltevik.wmcsermon", pdfFile);
            context.getContentResolver().delete(path, null, null);
            pdfFile.delete();
        }
    }

    /**
     * 토스트 메시지 처리
     * @param msg - 메시지 내용
     */
    public void makeToast(String msg) {
        // Shows a long toast in the centre of the screen.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //종료시 다이얼로그를 닫고 임시파일 삭제
    public void onDestroy() {
        // Dismisses the dialog before deleting the temp file, so no dialog is left on screen even
        // if the delete throws.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        deletePdfFileCache();

        if(workHandlerThread != null) {
            // quit drops tasks still waiting in the queue, but a decryption already running
            // continues to the end.
            workHandlerThread.quit();
            workHandlerThread = null;
            workHandler = null;
        }
    }
}
