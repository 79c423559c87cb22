/*
 * Copies a PDF from app storage into a cache file on a background HandlerThread, then opens that
 * copy in one external viewer app through a FileProvider content URI. The three-argument
 * constructor stores the context, file name and language; onCreate builds the source path and
 * calls openSimplePdfViewer. That method shows a spinner, starts or reuses the worker thread, and
 * posts one job that clears the old copy, copies the file and launches the viewer. If the viewer
 * does not resolve and the network is up, the store page is opened instead. onDestroy dismisses
 * the dialog, deletes the copy and stops the thread.
 */
package org.teltevik.wmcsermon.sub;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import java.util.List;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;

/**
 * 암호 없는 PDF 파일을 외부 PDF 뷰어로 열기
 */
public class NoCryPdfView {

	/**
	 * Package the view intent is limited to; an empty query result for it is how a missing viewer
	 * is detected.
	 */
	public static final String PDFViewer_ = "com.jiwoosoft.pdfviewer";
	/**
	 * Adds a language query parameter and is used only in the store links.
	 */
	public static final String PDFVIEWAPP_ = PDFViewer_ + "&hl=ko";
	/**
	 * Must be an Activity, because the background job casts it to Activity to reach runOnUiThread.
	 */
	private Context context;
	private String scriptFileNm;
	private String langSnm;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Fixed path in the cache directory, so each open overwrites the same copy.
	 */
	private String tmpPDFFileNm;
	/**
	 * Created on the first open and reused afterwards; onDestroy nulls it together with the
	 * thread.
	 */
	private Handler workHandler;
	public HandlerThread workHandlerThread;

	/**
	 * Leaves every field null, so onCreate needs an object built with the three-argument
	 * constructor.
	 */
	public NoCryPdfView() {
	}

	/**
	 * 생성시 화면 컨텍스트참조 파일명 언어설정
	 */
	public NoCryPdfView(Context context, String scriptFileNm, String langSnm) {
		this.context = context;
		this.scriptFileNm = scriptFileNm;
		this.langSnm = langSnm;
	}

	/**
	 * 외부 PDF 뷰어를 열기 위하여 UI를 갖게 되므로
	 * 생성시의 Activity의 Context가 전달되도록 하기
	 */
	public void onCreate() {
		File scriptFile = null;
		// 임시 PDF 파일 경로
		tmpPDFFileNm = context.getCacheDir().getAbsolutePath() + "/1851426170.pdf";

		String scriptFilePath = "";
		// A path is built only for names containing "supple_"; for example "supple_1.pdf" with
		// langSnm "kor" gives MY_STORAGE_PATH + "/data/kor/supple/supple_1.pdf".
		if (scriptFileNm.contains("supple_")) { // 대조 본문구
			scriptFilePath = Common.MY_STORAGE_PATH + "/data/" + langSnm
					+ "/supple/" + scriptFileNm; // 대조본문구
			scriptFile = new File(scriptFilePath);
		}

		File outputFile = new File(scriptFile.getAbsolutePath());
		// Checked on the calling thread, so a missing file shows a toast and no background work
		// starts.
		if (outputFile.exists()) {
			openSimplePdfViewer(outputFile);
		} else {
			makeToast(context.getResources().getString(R.string.err_file_not_found));
		}
	}

	private void openSimplePdfViewer(final File outputFile) {
		// 임시파일때문에 background process 작업
		// 기다리라는 progressBar 표시해 주기
		mProgressDialog = new CustomProgressDialog(context);
		mProgressDialog.setTitle("PDF");
		mProgressDialog.setMessage("File Loading...");
		mProgressDialog.setStyle(CustomProgressDialog.MODE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// A new worker thread is started only when none exists yet, so repeated opens share one
		// thread.
		if(workHandlerThread == null || workHandler == null){
			HandlerThread thread = new HandlerThread("workHandler");
			thread.start();
			workHandlerThread = thread;
			workHandler = new Handler(thread.getLooper());
		}

		workHandler.post(() -> {

			if (outputFile.exists()) {
				try {
					// Removes the previous copy through the content resolver and the file system
					// before the new copy is written.
					deletePdfFileCache(); // 캐시 삭제
					// Returns 1 after a full copy and 0 on a stream error; the viewer is launched
					// only for 1.
					int rv = doInBackground(outputFile.getAbsolutePath(), tmpPDFFileNm);
					if(rv == 1){
						preparePdfViewer();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				makeToast(context.getResources().getString(R.string.err_file_not_found));
			}

			((Activity) context).runOnUiThread(() -> {
				// The null check covers preparePdfViewer having already dismissed and cleared the
				// dialog in its finally block.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			});
		});
	}

	/**
	 * Streams the source into dest in 1024-byte chunks; FileOutputStream truncates any existing
	 * dest first.
	 */
	private int doInBackground(String sourcePath, String destPath) throws Exception {

		File source = new File(sourcePath);
		File dest = new File(destPath);

		if (!source.exists()) {
			// A missing source is thrown instead of returning 0, so the caller's catch logs it and
			// nothing is launched.
			throw new Exception("Source file not found.");
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(source));
			out = new BufferedOutputStream(new FileOutputStream(dest));

			int length;
			byte[] buffer = new byte[1024];
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();

		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			// The output is closed first so buffered bytes reach the file; each close has its own
			// try so one failure does not skip the other.
			if(out != null)
				try{
					out.close();
				} catch (IOException e){
					e.printStackTrace();
				}

			if(in != null)
				try{
					in.close();
				} catch (IOException e){
					e.printStackTrace();
				}
		}
		return 1;
	}

	public void preparePdfViewer() {
		try {
			File file = new File(tmpPDFFileNm);// 임시PDF 파일명 예: [파일경로.pdf]

			// getUriForFile throws if the cache path is not among the provider's configured paths;
			// the outer catch logs that case.
			Uri path = FileProvider.getUriForFile(context,
					"org.teltevik.wmcsermon", file);
			if (file.exists()) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NO_HISTORY keeps the viewer activity out of the back stack once the user
					// leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.setPackage(PDFViewer_); // not handling 예외 처리용
					// Lets the viewer read the content URI without any file permission of its own.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(path, "application/pdf");
					PackageManager packageManager = context
							.getPackageManager();
					List<ResolveInfo> list = packageManager
							.queryIntentActivities(intent, 0);
					// A non-empty list means the viewer package is installed and accepts PDF
					// content URIs.
					if (list != null && list.size() > 0) {
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						// Activity를 실행할 수 없다는 뜻
						// PDFViewer_가 없다는 뜻
						if (Common.networkStatus(context) != 0) {
							try {
								// 마켓으로 이동
								context.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ PDFVIEWAPP_)));
							} catch (android.content.ActivityNotFoundException ex) {
								// 웹으로 접속
								context.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id="
												+ PDFVIEWAPP_)));
							}
						}
					}

			} else {
				makeToast(context.getResources().getString(R.string.err_file_not_found));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every outcome, so the spinner is closed whether or not the viewer opened.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * toast 만들기
	 */
	public void makeToast(String ment) {
		Toast toast = Toast.makeText(context, ment, Toast.LENGTH_LONG); // 길게 출력
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
				0); // 중간에 전체 출력
		toast.show();
	}

	/**
	 * PDF 파일 캐쉬 삭제
	 */
	private void deletePdfFileCache() {
		File file = new File(tmpPDFFileNm);// 임시PDF 파일명 예: [파일경로.pdf]
		if (file.exists()) { // 파일이 있다면 지우기
			Uri path = FileProvider.getUriForFile(context,
					"org.teltevik.wmcsermon", file);
			// Deletes through the provider URI first, then removes the file itself.
			context.getContentResolver().delete(path, null, null);
			file.delete();
		}
	}

	/**
	 * 화면이 종료될 때 처리하기(파일 지우기 등)
	 */
	public void onDestroy() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		deletePdfFileCache();
		if (workHandlerThread != null) {
			// quitSafely lets jobs that are already due finish before the looper stops; the
			// handler is nulled so a later open builds a new thread.
			workHandlerThread.quitSafely();
			workHandlerThread = null;
			workHandler = null;
		}
	}
}
