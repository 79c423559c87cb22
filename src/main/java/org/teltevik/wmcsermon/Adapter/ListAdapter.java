/*
 * Shows storage choices as a list of section headers and rows, marks the storage in current use
 * with a check image, and on a tap moves the app's data folder to the chosen storage. getView
 * builds a fresh header or row view for each item and gives storage rows a click listener. That
 * listener moves the check mark through toggleBackgroundItem, then calls sermonMv with the path
 * from choice. sermonMv compares that path with the one saved in prefs, checks free space, saves
 * the new path and starts the TaskMoveFiles activity with source and destination folders. choice
 * must be filled before any storage row is tapped.
 */
package org.teltevik.wmcsermon.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.sub.ListCell;
import org.teltevik.wmcsermon.util.Common;
import org.teltevik.wmcsermon.util.TaskMoveFiles;

public class ListAdapter extends ArrayAdapter {

    /**
     * Context from the constructor, used for toasts and for starting the move activity; getView
     * uses the parent's context instead.
     */
    private final Context context;
    LayoutInflater inflater;
    /**
     * Check image of the row whose name matched getSelGun when it was bound; it is hidden on the
     * first tap.
     */
    public ImageView firstImageView;
    private final SharedPreferences prefs;
    /**
     * Row view last tapped; it stays null until the first tap.
     */
    public View lastSelectedItem;
    /**
     * Set together with lastSelectedItem and read only by toggleInit.
     */
    private View lastSelectedItem1;
    /**
     * Target paths indexed one behind list position, since the click handler reads choice[position
     * - 1].
     */
    public String[] choice;

    public ListAdapter(Context context, ArrayList classes, SharedPreferences prefs){
        super(context, 0, classes);
        this.context=context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.prefs = prefs;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final Context context = parent.getContext();
        final ListCell listCell = (ListCell) this.getItem(position);

        // A new view is inflated on every call, so the recycled view passed in is never reused.
        if(listCell.isSectionHeader())
        {
            view = inflater.inflate(R.layout.filesettingheader, null);

            // Every header except the one at the top of the list shows its divider view.
            if(position > 0)
            {
                view.findViewById(R.id.view_section).setVisibility(View.VISIBLE);
            }

            TextView sectionView = view.findViewById(R.id.section_header);
            sectionView.setText(listCell.getName());

            view.setClickable(false);
        }
        else
        {
            view = inflater.inflate(R.layout.filesettingrow, null);
            ImageView img = view.findViewById(R.id.img_storage_check);
            view.setOnClickListener(view1 -> {

                // Only rows named internal or external memory react to a tap; other rows ignore
                // clicks.
                if(listCell.getName().equals(context.getResources().getString(R.string.title_internal_memory))||listCell.getName().equals(context.getResources().getString(R.string.title_external_memory))){

                    // Before any tap, the check shown at bind time lives only in firstImageView;
                    // after that, toggleBackgroundItem hides the previous check itself.
                    if(lastSelectedItem==null){
                        if(firstImageView != null)
                            firstImageView.setVisibility(View.INVISIBLE);
                    }

                    toggleBackgroundItem(view1);

                    // Example: the row at position 1 moves data to choice[0].
                    sermonMv(choice[position - 1]);
                }
            });


            TextView txtView = view.findViewById(R.id.txt_storage);
            txtView.setText(listCell.getName());

            // 0 checks the internal memory row and 1 checks the external one; any other value
            // leaves img as the layout defines it.
            switch (listCell.getSelGun()){

                case 0:
                    if(listCell.getName().equals(context.getResources().getString(R.string.title_internal_memory))) {
                        img.setVisibility(View.VISIBLE);
                        firstImageView = img;
                    }else
                        img.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    if(listCell.getName().equals(context.getResources().getString(R.string.title_external_memory))){
                        img.setVisibility(View.VISIBLE);
                        firstImageView = img;
                    }else
                        img.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        return view;
    }

    private void toggleBackgroundItem(View view1){

        if(lastSelectedItem != null){
            ImageView lastImg = lastSelectedItem.findViewById(R.id.img_storage_check);
            lastImg.setVisibility(View.INVISIBLE);
        }

        ImageView img1 = view1.findViewById(R.id.img_storage_check);
        img1.setVisibility(View.VISIBLE);

        lastSelectedItem = view1;
        lastSelectedItem1 = view1;
    }

    /**
     * Hides the check on the last tapped row but keeps the reference.
     */
    public void toggleInit(){

        if(lastSelectedItem1 != null){
            ImageView lastImg1 = lastSelectedItem1.findViewById(R.id.img_storage_check);
            lastImg1.setVisibility(View.INVISIBLE);
        }
    }

    private void sermonMv(String targetPath){ //sermon folder 이동
        // Currently saved storage path, or an empty string if none is saved.
        String temp = prefs.getString("ext_staorage_path", "");

        int fileChangeBox = 0; // 1 = storage path changed
        boolean done = true;
        // A move is needed only when the target differs from the saved path.
        if(!targetPath.equals(temp)){
            fileChangeBox = 1;
        }
        // Both the source and the destination are the "/data/" folder under their storage root.
        String src = temp + "/data/";
        String dest = targetPath + "/data/";

        // A changed path needs enough free space on the target storage
        if(fileChangeBox == 1) {
            done = ValidationCheckForStorageToMove(src, targetPath);
        }

        if(!done) {
            if(!targetPath.equals(temp)){
                makeToast(context.getString(R.string.err_insufficient_space));
            }
        }
        else{
            // Move files to new external storage
            SharedPreferences.Editor editor = prefs.edit();
            // The path is saved even when it has not changed; apply writes to disk in the
            // background.
            editor.putString("ext_staorage_path", targetPath);
            editor.apply();

            // Directories are set up and files moved only on a real change, while MY_STORAGE_PATH
            // is updated in both cases.
            if(fileChangeBox == 1) {
                Common.InitializeExtDirs(context, targetPath);
                Intent intent = new Intent(context, TaskMoveFiles.class);

                intent.putExtra("srcLocation", src);
                intent.putExtra("tarLocation", dest);

                context.startActivity(intent);
            }
            Common.MY_STORAGE_PATH = targetPath;
        }
    }

    /**
     * Needs strictly more free space than the folder uses: with a size of 500 and 500 available,
     * it returns false.
     */
    private boolean ValidationCheckForStorageToMove(String src, String dest) {
        long size = 0;
        long available = 0;

        size = Common.folderMemoryCheck(src);
        available = Common.checkStorageSpace(dest);

        return available > size;
    }

    /**
     * Shows a long toast using the constructor's context.
     */
    public void makeToast(String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

}
