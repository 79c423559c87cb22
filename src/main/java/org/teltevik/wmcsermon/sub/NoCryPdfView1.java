/*
 * Activity that shows a PDF inside the app with a PDFView, reading the extras script_file_nm,
 * lang_snm and pdf_file_title. onCreate sets a language-specific title font, builds the source
 * path and calls openSimplePdfViewer. That method copies the file into a cache file on a worker
 * thread and returns to the UI thread, where preparePdfViewer loads the copy into the PDFView.
 * While the document is shown, page changes update the page counter and taps toggle the header
 * views. For documents whose menu_gb is "SUPPLE", zoom follows the screen orientation and is
 * applied again after configuration changes. onDestroy removes the copy and stops the worker
 * thread.
 */
package org.teltevik.wmcsermon.sub;

import android.content.Intent;
import android.content.res.Configuration;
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
import java.io.InputStream;
import java.io.OutputStream;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.Common;

public class NoCryPdfView1 extends FragmentActivity implements OnPageChangeListener {

	public TextView titleView;
	/**
	 * Zero-based page passed to defaultPage when loading; onCreate sets it to 0, so loading starts
	 * on the first page.
	 */
	private int pageNumber;

	/** PDF 뷰어화면 */
	private PDFView pdfView; // com.github.barteksc.pdfviewer.PDFView

	/** 암호 없는 pdf 파일을 열기위한 tmp파일명 */
	private String tmpPDFFileNm;

	/** 대조 본문 구분처리 */
	private String menu_gb;

	/*대조 본문 세로보기 Zoom 처리용*/
	private float portraitZoomLevel = 2.0f;

	/** 혹시 로딩중일 수 있으니 프로그레싱화면 띄우기용 */
	private CustomProgressDialog mProgressDialog;
	/**
	 * Posts the copy job to workHandlerThread's looper; it is created on the first open and reused
	 * on later opens.
	 */
	private Handler workHandler;

	public HandlerThread workHandlerThread;

	/** 페이지 표시 */
	public TextView textView_page;

	/** 뒤로가기 버튼 */
	public ImageButton btn_back1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_view2);

		Intent intent = getIntent();
		String scriptFileNm = intent.getStringExtra("script_file_nm");
		String langSnm = intent.getStringExtra("lang_snm");
		String pdfFileTitle = intent.getStringExtra("pdf_file_title");

		// Resets to the first page each time the activity is created.
		pageNumber = 0;
		pdfView = findViewById(R.id.pdfView); //pdf 뷰어 화면

		btn_back1 = findViewById(R.id.btn_back);
		btn_back1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Closes this activity; onDestroy then deletes the cached copy.
				finish();
			}
		});

		titleView = findViewById(R.id.TextView_Title);

		// 언어별 제목 폰트설정
		if("ara".equals(langSnm) || "urd".equals(langSnm)) {
			// Fonts are loaded only when SDK_INT is above 26, meaning API 27 or newer; otherwise
			// the title keeps its default typeface, and "ara" never gets a font change.
			if ("urd".equals(langSnm) && Build.VERSION.SDK_INT > 26) {
				Typeface tf = getResources().getFont(R.font.jameelnoorinastaleeqregular);
				titleView.setTypeface(tf);
			}
		} else if("cam".equals(langSnm)) {
			if(Build.VERSION.SDK_INT > 26) {
				Typeface tf = getResources().getFont(R.font.khmerosbattambang);
				titleView.setTypeface(tf);
			}
		} else if("bae".equals(langSnm)) {
			if(Build.VERSION.SDK_INT > 26) {
				Typeface tf = getResources().getFont(R.font.notoserifbengaliregular);
				titleView.setTypeface(tf);
			}
		} else if("kan".equals(langSnm)) {
			if(Build.VERSION.SDK_INT > 26) {
				Typeface tf = getResources().getFont(R.font.notoserifkannadaregular);
				titleView.setTypeface(tf);
			}
		} else if("sin".equals(langSnm)) {
			if(Build.VERSION.SDK_INT > 26) {
				Typeface tf = getResources().getFont(R.font.notoserifsinhalaregular);
				titleView.setTypeface(tf);
			}
		} else if("tam".equals(langSnm)) {
			if(Build.VERSION.SDK_INT > 26) {
				Typeface tf = getResources().getFont(R.font.meeralnimairegular);
				titleView.setTypeface(tf);
			}
		} else if("tel".equals(langSnm)) {
			if(Build.VERSION.SDK_INT > 26) {
				Typeface tf = getResources().getFont(R.font.sreekrushnadevaraya);
				titleView.setTypeface(tf);
			}
		}



		// The title goes through fromHtml, so the extra may carry HTML markup.
		titleView.setText(Common.fromHtml(pdfFileTitle));

		File scriptFile = null;

		// 임시 PDF 파일 경로
		tmpPDFFileNm = getCacheDir().getAbsolutePath() + "/1851426170.pdf";

		String scriptFilePath = "";
		if(scriptFileNm.contains("supple_")){ // 대조 본문구
			scriptFilePath = Common.MY_STORAGE_PATH + "/data/" + langSnm + "/supple/"+scriptFileNm;
			// Marks a supple document so applyZoomBasedOnOrientation will act on it.
			menu_gb = "SUPPLE";
			scriptFile = new File(scriptFilePath);
		}

		File outputFile = new File(scriptFile.getAbsolutePath()); // pdf 문서의 경우
		// Checked on the UI thread, so a missing file shows a toast and no worker job is started.
		if(outputFile.exists()){
			openSimplePdfViewer(outputFile);

		}else{
			makeToast(getResources().getString(R.string.err_file_not_found));
		}

	}


	private void openSimplePdfViewer(final File outputFile){
		// 임시파일때문에 background process 작업
		// 기다리라는 progressBar 표시해 주기
		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setTitle("PDF");
		mProgressDialog.setMessage("File Loading...");
		mProgressDialog.setStyle(CustomProgressDialog.MODE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// A new worker thread is started only when none exists yet.
		if(workHandlerThread == null || workHandler == null){
			HandlerThread thread = new HandlerThread("workHandler");
			workHandlerThread = thread;
			thread.start();
			workHandler = new Handler(thread.getLooper());
		}

		workHandler.post(() -> {
			// Stays 0 if the copy throws, so the UI step below dismisses the dialog instead of
			// loading.
			int rv = 0;
			if (outputFile.exists()) {
				try {

					deletePdfFileCache(); // 캐시 삭제
					rv = doInBackground(outputFile.getAbsolutePath(), tmpPDFFileNm);

				} catch (Exception e){
					e.printStackTrace();
				}

			} else{

				makeToast(getResources().getString(R.string.err_file_not_found));

			}

			// Copied into a final value so the UI-thread lambda can capture the outcome.
			final boolean copied = rv == 1;
			runOnUiThread(() -> {
				if (copied) {
					// Runs on the UI thread because it touches the PDFView; its finally block
					// dismisses the dialog.
					preparePdfViewer();
				} else if (mProgressDialog != null) {
					// preparePdfViewer will not run on a failed copy, so the spinner is closed
					// here instead.
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			});
		});
	}


	/**
	 * Streams the source into dest in 1024-byte chunks, returning 1 on success and 0 on a stream
	 * error; a missing source is thrown.
	 */
	private int doInBackground(String sourcePath, String destPath) throws Exception{

		File source = new File(sourcePath);
		File dest = new File(destPath);

		if(!source.exists()){
			throw new Exception("Source file not found.");
		}

		InputStream in = null;
		OutputStream out = null;
		try{
			in = new BufferedInputStream(new FileInputStream(source));
			out = new BufferedOutputStream(new FileOutputStream(dest));

			int length;
			byte[] buffer = new byte[1024];
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();

		} catch (IOException e){
			e.printStackTrace();
			return 0;
		} catch (Exception e){
			e.printStackTrace();
			return 0;
		} finally {
			// The output is closed before the input so buffered bytes are written; each close has
			// its own try.
			if (out != null) {
				try {

					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 1;
	}


	public void preparePdfViewer() {
		try{
			File file = new File(tmpPDFFileNm); // 임시 pdf 파일
			if (file.exists()) {
					// pdf 화면을 띄우는 곳
					displayFromFile(file);
			} else {

				makeToast(getResources().getString(R.string.err_file_not_found));

			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			// Closes the spinner whether the load started, the file was missing or an exception
			// was logged.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}


	/**
	 * 화면의 비율에 맞게 pdf 파일 로딩
	 * */
	private void displayFromFile(File file){

		pdfView.useBestQuality(true);

		// Sets up horizontal, page-by-page swiping with snapping and fling, and fits each page to
		// the view; load() starts rendering asynchronously.
		pdfView.fromFile(file)
				.defaultPage(pageNumber)
				.onPageChange(this)
				.enableSwipe(true)
				.enableDoubletap(true)
				.enableAnnotationRendering(true)
				.enableAntialiasing(true)
				.pageFitPolicy(FitPolicy.BOTH)
				.fitEachPage(true)
				.swipeHorizontal(true)
				.autoSpacing(true)
				.pageSnap(true)
				.pageFling(true)
				.onTap(new OnTapListener() {
					@Override
					   public boolean onTap(MotionEvent e) {
							// The title's visibility serves as the shared state, so the three
							// overlay views always toggle together.
							if (titleView.getVisibility() == View.VISIBLE) {
									titleView.setVisibility(View.INVISIBLE);
									btn_back1.setVisibility(View.INVISIBLE);
									textView_page.setVisibility(View.INVISIBLE);
							} else {
									titleView.setVisibility(View.VISIBLE);
									btn_back1.setVisibility(View.VISIBLE);
									textView_page.setVisibility(View.VISIBLE);
							}

							// Returning false tells PDFView the tap was not handled by this
							// listener.
							return false;
					}
				})
				.load();
		// Called right after load() starts; the zoom itself is posted to the view's queue.
		applyZoomBasedOnOrientation();
	}


	/**
	 * 페이지 변경 시 페이지 표시 갱신
	 * @param page
	 * @param pageCount
	 */
	@Override
	public void onPageChanged(int page, int pageCount) {

		// PDFView calls this with a zero-based page index.
		setPage(page, pageCount);

	}

	public void setPage(int page, int pageCount){
		// Looks up the view on each call and stores it in the field that the tap handler also
		// uses.
		textView_page = findViewById(R.id.TextView_page);

		// Converts to one-based display; page 0 of 12 shows "1 / 12".
		textView_page.setText(String.format("%s / %s", page + 1, pageCount));
	}


	/**
	 * toast 만들기
	 */
	public void makeToast(String ment){

		Toast toast = Toast.makeText(this, ment,
				Toast.LENGTH_LONG); // 길게 출력
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0); // 중간에 전체 출력
		toast.show();

	}

	/**
	 * PDF 파일 캐쉬 삭제
	 */
	private void deletePdfFileCache(){
		File file = new File(tmpPDFFileNm);// 임시PDF 파일명 예: [파일경로.pdf]
		if(file.exists()){ // 파일이 있다면 지우기
			// The same provider authority is used when the file is deleted through the content
			// resolver.
			Uri path = FileProvider.getUriForFile(this, "org.teltevik.wmcsermon", file);
			this.getContentResolver().delete(path, null,  null);
			file.delete();
		}
	}


	/**
	 * 화면이 종료될 때 처리하기(파일 지우기 등)
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		deletePdfFileCache();
		if (workHandlerThread != null) {
			// quit drops any jobs still queued, unlike quitSafely; the thread and handler fields
			// are left set.
			workHandlerThread.quit();
		}

	}


	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs when the activity handles the configuration change itself, so the zoom matches the
		// new orientation.
		applyZoomBasedOnOrientation();
	}

	private void applyZoomBasedOnOrientation() {
		// Only supple documents get orientation-based zoom, and only once the PDFView exists.
		if (pdfView != null && "SUPPLE".equals(menu_gb)) {
			// Posted so the check runs after the view has taken on the new configuration.
			pdfView.post(() -> {
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Portrait zooms to portraitZoomLevel (2.0); landscape resets the zoom. In
					// both cases loadPages re-renders at the new scale.
					pdfView.zoomTo(portraitZoomLevel);
					pdfView.loadPages();
				} else {
					pdfView.resetZoom();
					pdfView.loadPages();
				}
			});
		}
	}
}
