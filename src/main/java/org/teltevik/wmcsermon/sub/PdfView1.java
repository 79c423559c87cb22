/*
 * Shows one encrypted PDF from app storage. onCreate picks a title font by language code, builds
 * the source path from intent extras and loads the stored key into Common.MY_ENC_KEY.
 * openSimplePdfViewer shows a spinner and posts work to a background HandlerThread. There the old
 * cache copy is removed, a PDFDecryptor is built and doInBackground writes the decrypted bytes to
 * a file in the cache directory. The UI thread then either opens that file in the PDFView or shows
 * an error toast, and onDestroy deletes the file and stops the worker thread.
 */
package org.teltevik.wmcsermon.sub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;

public class PdfView1 extends FragmentActivity implements OnPageChangeListener {
    public TextView titleView;
    public HandlerThread workHandlerThread;
    public ImageButton btn_back1;
    public TextView textView_page;
    /**
     * Created anew on each load inside the worker task and read by doInBackground for its cipher
     * and key.
     */
    private PDFDecryptor pdfCrypter = null;
    /**
     * Only ever set to 0, so the viewer opens on the first page.
     */
    private int pageNumber ;
    /**
     * Path of the decrypted copy, set in onCreate before any load; doInBackground writes it,
     * preparePdfViewer opens it and deletePdfFileCache removes it.
     */
    private String tmpPDFFileNm;
    private PDFView pdfView;
    /**
     * Set when a load starts; each dismiss path nulls it afterward so later paths skip it.
     */
    private CustomProgressDialog mProgressDialog;
    /**
     * Bound to workHandlerThread's looper, so posted tasks run one after another off the UI
     * thread.
     */
    private Handler workHandler;

    /**
     * Holds an AES/ECB/PKCS5Padding cipher and a key built from a string; the cipher is not
     * initialised here, because doInBackground does that before use.
     */
    public static class PDFDecryptor {

        public SecretKeySpec EncKey;
        public Cipher rijndael;

        public PDFDecryptor(String key)
                throws Exception {

            // A null or empty key throws at once; openSimplePdfViewer catches that and ends in the
            // error toast.
            if ((key == null) || (key.equals(""))) {
                throw new Exception("The key can not be null or an empty string.");
            } else {
                this.rijndael = Cipher.getInstance("AES/ECB/PKCS5Padding");
                // Every branch encodes the key as UTF-8, so the SDK level does not change the
                // bytes. AES accepts only 16, 24 or 32 key bytes; a 16-character ASCII key gives
                // 16 bytes. Any other length is not checked here and fails later when the cipher
                // is initialised.
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    this.EncKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                } else if (android.os.Build.VERSION.SDK_INT <= 16) {
                    this.EncKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
                } else {
                    this.EncKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view2);

        Intent oIntent = getIntent();

        String sLang;
        String sFileNm;
        String sTitleNm;
        sFileNm = oIntent.getStringExtra("script_file_nm");
        sLang = oIntent.getStringExtra("lang_snm");
        sTitleNm = oIntent.getStringExtra("pdf_file_title");
        pageNumber = 0 ;
        pdfView = findViewById(R.id.pdfView);
        btn_back1 = findViewById(R.id.btn_back);
        btn_back1.setOnClickListener(v -> finish());
        titleView = findViewById(R.id.TextView_Title);
        // Fonts change only above SDK 26. For ara, and for codes not listed, the title keeps the
        // layout's font.
        if ("ara".equals(sLang) || "urd".equals(sLang)) {
            if ("urd".equals(sLang) && Build.VERSION.SDK_INT > 26) {
                Typeface oTypeface = getResources().getFont(R.font.jameelnoorinastaleeqregular);
                titleView.setTypeface(oTypeface);
            }
        } else {
            if ("cam".equals(sLang) && Build.VERSION.SDK_INT > 26) {
                Typeface oTypeface = getResources().getFont(R.font.khmerosbattambang);
                titleView.setTypeface(oTypeface);
            } else if ("bae".equals(sLang) && Build.VERSION.SDK_INT > 26) {
                Typeface oTypeface = getResources().getFont(R.font.notoserifbengaliregular);
                titleView.setTypeface(oTypeface);
            } else if ("kan".equals(sLang) && Build.VERSION.SDK_INT > 26) {
                Typeface oTypeface = getResources().getFont(R.font.notoserifkannadaregular);
                titleView.setTypeface(oTypeface);
            } else if ("sin".equals(sLang) && Build.VERSION.SDK_INT > 26) {
                Typeface oTypeface = getResources().getFont(R.font.notoserifsinhalaregular);
                titleView.setTypeface(oTypeface);
            } else if ("tam".equals(sLang) && Build.VERSION.SDK_INT > 26) {
                Typeface oTypeface = getResources().getFont(R.font.meeralnimairegular);
                titleView.setTypeface(oTypeface);
            } else if ("tel".equals(sLang) && Build.VERSION.SDK_INT > 26) {
                Typeface oTypeface = getResources().getFont(R.font.sreekrushnadevaraya);
                titleView.setTypeface(oTypeface);
            }
        }
        titleView.setText(Common.fromHtml(sTitleNm));
        // A fixed name, so every load writes to and later deletes the same cache file.
        tmpPDFFileNm = getCacheDir().getAbsolutePath() + "/1851426170.pdf";
        SharedPreferences wmcPref = getBaseContext().getSharedPreferences("wmc_sermon", Context.MODE_PRIVATE);
        // Kept in the shared static field so the worker task can read it; a missing preference
        // gives an empty string, which PDFDecryptor rejects.
        Common.MY_ENC_KEY = wmcPref.getString("MY_ENC_KEY", "");

        // The source path is the storage root, then data, the language code, growing and the file
        // name. If the file is missing, a toast is shown and no spinner or load starts.
        File allLangPath = new File(Common.MY_STORAGE_PATH + "/data/" + sLang + "/growing/" + sFileNm);

        File absDirPath = new File(allLangPath.getAbsolutePath());

        if (absDirPath.exists()) {
            openSimplePdfViewer(absDirPath);

        } else {
            makeToast(getResources().getString(R.string.err_file_not_found));
        }
    }

    private void openSimplePdfViewer(File oFile) {

        // The user cannot cancel the spinner; preparePdfViewer or dismissLoadError closes it on
        // the UI thread.
        mProgressDialog = new CustomProgressDialog(PdfView1.this);
        mProgressDialog.setTitle("PDF");
        mProgressDialog.setMessage("File Loading...");
        mProgressDialog.setStyle(CustomProgressDialog.MODE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The worker thread is made once and reused by later calls; onDestroy quits it and clears
        // the field.
        if (workHandlerThread == null || workHandler == null) {
            workHandlerThread = new HandlerThread("workHandler");
            workHandlerThread.start();
            workHandler = new Handler(workHandlerThread.getLooper());
        }
        workHandler.post(() -> {
            if ((oFile).exists()) {

                try {
                    // Clears any earlier plaintext copy before a new one is written to the same
                    // path.
                    deletePdfFileCache();
                    pdfCrypter = new PDFDecryptor(Common.MY_ENC_KEY);
                    // Runs on the worker thread, so the result goes back through runOnUiThread,
                    // since views may only be touched on the main thread.
                    int result = doInBackground(oFile.getAbsolutePath(), tmpPDFFileNm);
                    if (result == 1) {
                        runOnUiThread(this::preparePdfViewer);
                    } else {
                        runOnUiThread(this::dismissLoadError);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    runOnUiThread(this::dismissLoadError);
                }
            } else {
                makeToast(getResources().getString(R.string.err_file_not_found));
            }
            runOnUiThread(() -> {

            });
        });
    }

    // Decrypts the encrypted PDF into the cache file; returns 1 on success, 0 on failure.
    private int doInBackground(String inFile, String outFile) {

        BufferedInputStream bufInputStream = null;
        BufferedOutputStream bufOutputStream = null;
        File fileIn = new File(inFile);
        File fileOut = new File(outFile);
        boolean result = false;

        try {
            bufInputStream = new BufferedInputStream(new FileInputStream(fileIn));
            bufOutputStream = new BufferedOutputStream(new FileOutputStream(fileOut));
            byte[] ibuf = new byte[1024];
            int len;
            // A key length that AES rejects throws InvalidKeyException here, and the last catch
            // turns that into a 0 result.
            this.pdfCrypter.rijndael.init(Cipher.DECRYPT_MODE, this.pdfCrypter.EncKey);
            // Reads up to 1024 bytes at a time. In decrypt mode with padding, the cipher holds
            // back the last block it has seen, so output lags input until doFinal.
            while ((len = bufInputStream.read(ibuf)) != -1) {
                bufOutputStream.write(this.pdfCrypter.rijndael.update(ibuf, 0, len));
            }
            // doFinal decrypts the held-back block and strips the PKCS5 padding. Input whose
            // length is not a multiple of 16 raises IllegalBlockSizeException, and padding that
            // does not check out raises BadPaddingException; both end in 0.
            bufOutputStream.write(this.pdfCrypter.rijndael.doFinal());
            bufOutputStream.close();
            // Set only after the final write and close succeed, so any exception leaves the result
            // false.
            result = true;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufOutputStream != null) {
                try {
                    bufOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufInputStream != null) {
                try {
                    bufInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return (result) ? 1 : 0;
    }

    /**
     * Runs on the UI thread after a successful decrypt; the finally block closes the spinner
     * whether or not the file could be shown.
     */
    public void preparePdfViewer() {
        try {
            File absDirPath = new File(tmpPDFFileNm);

            if (absDirPath.exists()) {
                displayFromFile(absDirPath);
            } else {
                makeToast(getResources().getString(R.string.err_file_not_found));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    private void displayFromFile(File oFile) {
        pdfView.useBestQuality(true);
        // Opens on pageNumber and reports page changes to this activity. Pages are laid out
        // horizontally, each fitted to the view, one per swipe with snapping.
        pdfView.fromFile(oFile).defaultPage(pageNumber).onPageChange(this).enableSwipe(true).enableDoubletap(true)
                .enableAnnotationRendering(true).enableAntialiasing(true).pageFitPolicy(FitPolicy.BOTH)
                .fitEachPage(true).swipeHorizontal(true).autoSpacing(true).pageSnap(true).pageFling(true).onTap(new OnTapListener() {
            @Override
            public boolean onTap(MotionEvent e) {
                // A tap toggles the title, back button and page label together; returning false
                // reports the tap as not handled.
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.INVISIBLE);
                    btn_back1.setVisibility(View.INVISIBLE);
                    textView_page.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    btn_back1.setVisibility(View.VISIBLE);
                    textView_page.setVisibility(View.VISIBLE);
                }
                return false;
            }
        }).load();
    }

    @Override
    public void onPageChanged(int nPage, int nTPage) {

        // nPage is the zero-based index and nTPage is the page count.
        setPage((nPage), (nTPage));
    }

    public void setPage(int nPage, int nTPage) {
        // The label is looked up on each page change and stored in textView_page, which the tap
        // handler also uses.
        textView_page = findViewById(R.id.TextView_page);
        // For example, index 0 of 12 pages shows "1 / 12".
        textView_page.setText(String.format("%s / %s", (nPage + 1), (nTPage)));

    }

    /**
     * Called before each decrypt and in onDestroy, so the decrypted copy is removed when the
     * screen closes.
     */
    private void deletePdfFileCache() {
        File filePDFFileCache = new File(tmpPDFFileNm);

        if (filePDFFileCache.exists()) {
            // Deletes through a FileProvider URI with the app's authority, then deletes the file
            // directly as well.
            Uri delUri = FileProvider.getUriForFile(PdfView1.this, "org.teltevik.wmcsermon", filePDFFileCache);
            this.getContentResolver().delete(delUri, null, null);
            filePDFFileCache.delete();
        }
    }

    public void makeToast(String str) {
        Toast oToast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        // Centred on screen and shown for the long duration.
        oToast.setGravity(Gravity.CENTER, 0, 0);
        oToast.show();
    }

    /**
     * Used both when decryption returns 0 and when the worker task throws; it closes the spinner
     * before showing the error.
     */
    private void dismissLoadError() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        makeToast(getResources().getString(R.string.err_data));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a spinner still showing so its window does not outlive the activity, then removes
        // the decrypted copy and stops the worker thread.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        deletePdfFileCache();
        if (workHandlerThread != null) {
            workHandlerThread.quit();
            workHandlerThread = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
