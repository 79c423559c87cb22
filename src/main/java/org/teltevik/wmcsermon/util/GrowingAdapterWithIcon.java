/*
 * Supplies rows for a dialog list, where each row shows a label with a left icon from images at
 * the same position, a text colour chosen from a status code, and on some rows a right-hand icon
 * from audio_images. getView colours the first two or three rows from the text, mp4 and audio
 * codes, sets the icons and tags each TextView 0, 1 or 2. Only tag 2 on row 1 arms a touch
 * listener. A touch on that row's right icon asks for confirmation, then runs deleteVideoFiles,
 * which resets row 1 to its download state.
 */
package org.teltevik.wmcsermon.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.teltevik.wmcsermon.Activity.GrowingMain;
import org.teltevik.wmcsermon.Activity.SearchViewMain;
import org.teltevik.wmcsermon.R;

public class GrowingAdapterWithIcon extends ArrayAdapter<String> {

    // CONSTANTS
    private final String G_DATA_STATUS_1 = "1";
    private final String G_DATA_STATUS_4 = "4";
    /**
     * lang_id, growingNo and videoFile are read only by deleteVideoFiles and are never set in this
     * class, so the caller must assign them, with videoFile non-null, before a delete is
     * confirmed.
     */
    public int lang_id;
    public String growingNo;
    public String mp4_status_cd;
    public File videoFile;
    /**
     * Left icon for each row, read by position, so it needs at least as many entries as there are
     * rows.
     */
    private List<Integer> images;
    /**
     * Right-hand icons. Index 0 serves row 0, or row 1 when the audio code is not "1"; index 1
     * serves row 1 when the audio code is "1". The field is set only by the seven-argument
     * constructor with a non-null array; otherwise no row gets a right icon.
     */
    private List<Integer> audio_images;
    private Context context;
    private String text_status_cd;
    private String audio_status_cd;

    /**
     * Reads labels and icons from array resources; with no status codes set, getView changes no
     * colours and shows only left icons.
     */
    public GrowingAdapterWithIcon(Context context, int resource, int imageRes) {
        super(context, android.R.layout.select_dialog_item, context.getResources().getStringArray(resource));

        final TypedArray imgs = context.getResources().obtainTypedArray(imageRes);
        // Resolves each entry of the typed array to a resource id, with -1 where an entry is not a
        // resource; this must finish before the array is recycled.
        images = new ArrayList<Integer>() {{
            for (int i = 0; i < imgs.length(); i++)
                add(imgs.getResourceId(i, -1));
        }};

        // recycle the array
        imgs.recycle();
        this.context = context;
    }

    public GrowingAdapterWithIcon(Context context, String[] text,
                                  Integer[] images, String audioStatusCd,
                                  String status_cd, String mp4_status_cd) {
        super(context, android.R.layout.select_dialog_item, text);
        this.images = Arrays.asList(images);
        this.audio_status_cd = audioStatusCd;
        this.text_status_cd = status_cd;
        this.mp4_status_cd = mp4_status_cd;
        this.context = context;
    }

    public GrowingAdapterWithIcon(Context context, String[] text,
                                  Integer[] images, String status_cd, String mp4_status_cd) {
        super(context, android.R.layout.select_dialog_item, text);
        this.images = Arrays.asList(images);
        this.text_status_cd = status_cd;
        this.mp4_status_cd = mp4_status_cd;
        this.context = context;
    }

    // 설교 음성 듣기 처같이 배경 이미지가 없는 부분 처리
    public GrowingAdapterWithIcon(Context context, String[] text,
                                  Integer[] images, String status_cd,
                                  String mp4_status_cd, String audio_status_cd, Integer[] audio_images) {
        super(context, android.R.layout.select_dialog_item, text);
        this.images = Arrays.asList(images);
        this.text_status_cd = status_cd;
        this.mp4_status_cd = mp4_status_cd;
        this.audio_status_cd = audio_status_cd;
        this.context = context;
        // A null array leaves audio_images null, which turns off every right-hand icon and the
        // delete touch handling.
        if (!(audio_images == null)) {
            this.audio_images = Arrays.asList(audio_images);
        }
    }


    public GrowingAdapterWithIcon(Context context, String[] text, Integer[] images) {
        super(context, android.R.layout.select_dialog_item, text);
        this.images = Arrays.asList(images);
        this.context = context;
    }

    public GrowingAdapterWithIcon(Context context, List<String> text,
                                  List<Integer> images) {
        super(context, android.R.layout.select_dialog_item, text);
        this.images = images;
        this.context = context;
    }


    public int getListCountImg() {
        return images.size();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        //Get the Default view object using the parent class
        final View view = super.getView(position, convertView, parent);
        final TextView textView = (TextView) view.findViewById(android.R.id.text1);

        Resources res = context.getResources();
        // getDimension returns pixels; dividing by density gives a dp-like number that setTextSize
        // takes as sp. For example, 45 px at density 2.0 gives 22.5, which is truncated to 22.
        float font_size = res.getDimension(R.dimen.watv_login);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 단말기의 density 로 나누어 변환하는 과정
        textView.setTextSize((int) (font_size / metrics.density) );

        // With an audio code of "1", only rows 0 and 1 are coloured; otherwise row 2 takes the
        // audio code. Any other row keeps whatever colour its view already has.
        if ("1".equals(audio_status_cd)) {  // 처에 mp3가 있을 경우

            switch (position) {
                case 0:
                    this.setText(text_status_cd, textView);
                    break;
                case 1:
                    this.setText(mp4_status_cd, textView);
                    break;
            }

        } else {   // 처에 mp3 가 없을 경우

            switch (position) {
                case 0:
                    this.setText(text_status_cd, textView);
                    break;
                case 1:
                    this.setText(mp4_status_cd, textView);
                    break;
                case 2:
                    this.setText(audio_status_cd, textView);
                    break;
            }

        }

        // From API 17 the relative setter puts the right icon on the end side, so it follows
        // right-to-left layouts; older versions use fixed left and right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Tag 1 marks row 0 showing audio_images[0] when the audio code is "1".
            if ("1".equals(audio_status_cd) && position == 0 && audio_images != null) {
                //  처 mp3 파일만 있을경우..
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, audio_images.get(0), 0);
                textView.setTag(1);
            } else if (("1".equals(mp4_status_cd) || "4".equals(mp4_status_cd))
                    && position == 1 && audio_images != null) {
                // Example: mp4 "4" with audio "1" gives row 1 audio_images[1]; mp4 "1" with audio
                // "2" gives audio_images[0]. Either way, row 1 is tagged 2 and gets the delete
                // touch listener.
                if ("1".equals(audio_status_cd)) {
                    //애굴은 mp3 포함
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, audio_images.get(1), 0);
                } else {
                    //애굴은 없음
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, audio_images.get(0), 0);
                }
                textView.setTag(2);
                setDrawablesOnclick(textView, position);
            } else {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
                textView.setTag(0);
            }
        } else {
            if ("1".equals(audio_status_cd) && position == 0 && audio_images != null) {
                //  처 mp3 파일만 있을경우..
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, audio_images.get(0), 0);
                textView.setTag(1);
            } else if (("1".equals(mp4_status_cd) || "4".equals(mp4_status_cd))
                    && position == 1 && audio_images != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, audio_images.get("1".equals(audio_status_cd) ? 1 : 0), 0);
                textView.setTag(2);
                setDrawablesOnclick(textView, position);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
                textView.setTag(0);
            }
        }

        // Converts 10 dp to pixels for the gap between text and icons, for example 20 px at
        // density 2.0.
        textView.setCompoundDrawablePadding(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10,
                        getContext().getResources().getDisplayMetrics()
                )
        );

        //Return the view
        return view;

    }// end getView

    /**
     * Acts only on ACTION_DOWN when the view is tagged 2 and the position captured here is 1.
     */
    private void setDrawablesOnclick(final TextView textView, final int position ){
        textView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((int)textView.getTag() == 2 && position == 1) { //위치가 1인 것만 삭제 기능 오랜처리
                    // The tap counts as on the right icon when the raw screen X is at or beyond
                    // the view's right edge minus its total right padding, a padding that includes
                    // the icon width.
                    if (event.getRawX() >= (textView.getRight() - textView.getTotalPaddingRight())) {
                        new AlertDialog.Builder(context)
                                .setMessage(context.getResources().getString(R.string.msg_video_confirm_delete))
                                .setPositiveButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        deleteVideoFiles(textView);
                                        dialog.cancel();
                                        dialog.dismiss();

                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.bt_cancel), null)
                                .show();
                        // Returning true consumes the touch, so the row's own click handling does
                        // not also run.
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public void deleteVideoFiles(TextView textView) {
        // If the file is already gone, the database call is skipped, but the row is still reset.
        if (videoFile.exists()) {
            videoFile.delete();
            // Passes lang_id as a string, together with growingNo and "mp4".
            AcademyDBComm.updateMP4forTrasch(this.context, Integer.toString(lang_id), this.growingNo, "mp4");
        }
        // TextView 초기 설정 동영상 다운로드 이미지 변경
        textView.setCompoundDrawablesWithIntrinsicBounds(images.get(1), 0, 0, 0);
        this.setText("2", textView);
        textView.setText(this.context.getResources().getString(R.string.title_growing_mov_download));
        // Stops later getView calls from giving row 1 its right icon and delete listener again.
        mp4_status_cd = "2";

        // Only a GrowingMain or SearchViewMain host gets setRefresh(-1); any other context gets no
        // notice.
        if (this.context instanceof GrowingMain) {
            ((GrowingMain) this.context).setRefresh(-1);
        } else if (this.context instanceof SearchViewMain) {
            ((SearchViewMain) this.context).setRefresh(-1);
        }
    }

    /**
     * Maps codes to colours: 1 black, 2 red, 3 light grey, 4 blue; other codes leave the colour
     * unchanged, as does a null code.
     */
    public void setText(String status_cd, TextView textView) {
        if ("1".equals(status_cd)) {
            textView.setTextColor(Color.BLACK);
        } else if ("2".equals(status_cd)) {
            textView.setTextColor(Color.RED);
        } else if ("3".equals(status_cd)) {
            textView.setTextColor(Color.LTGRAY);
        } else if ("4".equals(status_cd)) {
            textView.setTextColor(Color.BLUE);
        }
    }
}
