/*
 * Shows a list of notices where each row is either collapsed (number, title, date, new icon) or
 * expanded (title, date, full contents). Each item's open flag decides its view type, and so which
 * layout and holder it gets. A tap on a collapsed row marks an unread notice as read in the
 * database and opens it. The close button collapses it again. Both handlers find the item through
 * the position stored in the view's tag and then call notifyItemChanged, so the row is rebound
 * with the other layout.
 */
package org.teltevik.wmcsermon.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

import org.teltevik.wmcsermon.POJO.NoticeData;
import org.teltevik.wmcsermon.R;
import org.teltevik.wmcsermon.util.AcademyDBComm;

public class NoticeFragmentRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

	/**
	 * View type numbers that getItemViewType returns for a closed or opened NoticeData.
	 */
	private static final int MODE_CLOSED = 0;
	private static final int MODE_OPENED = 1;
	private final ArrayList<NoticeData> mArrayList;
	/**
	 * Captured when a holder is created and later used by onClick for the database call.
	 */
	private Context mContext;

	public NoticeFragmentRecyclerViewAdapter(ArrayList<NoticeData> arrayList) {
		mArrayList = arrayList;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: an item with isOpen true gets type 1 and so an OpenedViewHolder.
		return mArrayList.get(position).isOpen()? MODE_OPENED : MODE_CLOSED;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;

		switch (viewType) {
			case MODE_CLOSED:
				view = layoutInflater.inflate(R.layout.notice_recycler_view_item_closed, parent, false);

				return new ClosedViewHolder(view);
			case MODE_OPENED:
				view = layoutInflater.inflate(R.layout.notice_recycler_view_item_opened, parent, false);

				return new OpenedViewHolder(view);
			// Any other type falls back to the expanded layout.
			default:
				view = layoutInflater.inflate(R.layout.notice_recycler_view_item_opened, parent, false);

				return new OpenedViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {

		final NoticeData data = mArrayList.get(position);

		switch (viewHolder.getItemViewType()) {
			case MODE_CLOSED:
				ClosedViewHolder closedViewHolder = (ClosedViewHolder) viewHolder;

				// 번호
				closedViewHolder.tvNumber.setText(String.valueOf(position + 1));

				// N에 대한 icon 넣기.
				if ("N".equals(data.getEncYN())) {

					// The new icon appears for notices whose EncYN is "N", meaning not yet read.
					closedViewHolder.ivNew.setVisibility(View.VISIBLE);
					closedViewHolder.ivNew.setImageResource(R.drawable.icon_new);

				} else {
					closedViewHolder.ivNew.setVisibility(View.GONE);
				}

				// 제목
				closedViewHolder.tvTitle.setText(data.getTitle());

				// 날짜
				closedViewHolder.tvDate.setText(data.getTimeStamp());

				// The bound position is kept in the tag so the shared onClick can find the item.
				closedViewHolder.llNoticeRow.setTag(position);
				closedViewHolder.llNoticeRow.setOnClickListener(this);

				break;
			case MODE_OPENED:
				OpenedViewHolder openedViewHolder = (OpenedViewHolder) viewHolder;

				// 제목
				openedViewHolder.tvTitle.setText(data.getTitle());

				// 날짜
				openedViewHolder.tvDate.setText(data.getTimeStamp());

				// 내용
				//컨텐츠 내용에 '\\n'을 실제 줄바꿈으로 적용
				openedViewHolder.tvContents.setText(data.getContents().replace("\\n", System.getProperty("line.separator")));

				// The close button carries its position the same way as the collapsed row.
				openedViewHolder.btClose.setTag(position);
				openedViewHolder.btClose.setOnClickListener(this);

				break;
		}
	}

	@Override
	public int getItemCount() {
		return mArrayList.size();
	}

	@Override
	public void onClick(View v) {
		// The tag was set as an Integer in onBindViewHolder and is unboxed here.
		int position = (int)v.getTag();
		NoticeData data = mArrayList.get(position);

		int id = v.getId();
		// The adapter is the listener for both the row and the close button, so the view id tells
		// which one was tapped.
		if (id == R.id.ll_closed_row) {
			if("N".equals(data.getEncYN())){
				// Quotes in the notice number are escaped for the SQL literal
				String query = "UPDATE T_NOTICE SET ENC_YN = 'Y' WHERE NOTICE_NO='"+String.valueOf(data.getNoticeNumber()).replace("'", "''")+"' AND DEL_YN = 'N'";
				// The local flag changes only if the update succeeds; on failure the item still
				// opens, and a later tap on the collapsed row tries the update again.
				if (AcademyDBComm.DbTransactionFunc(mContext, query))
				{
					data.setEncYN("Y");
				}

			}
			data.setOpen(true);
		} else if (id == R.id.bt_opended_row_close) {
			data.setOpen(false);
		}
		// Rebinding makes RecyclerView ask for the view type again, so the row switches between
		// the closed and opened layouts.
		notifyItemChanged(position);
	}

	/**
	 * Holder for the collapsed layout; its whole row is the click target.
	 */
	private static class ClosedViewHolder extends ViewHolder {
		LinearLayout llNoticeRow;
		TextView tvNumber;
		TextView tvTitle;
		TextView tvDate;
		ImageView ivNew;

		ClosedViewHolder(final View itemView) {
			super(itemView);

			llNoticeRow = itemView.findViewById(R.id.ll_closed_row);
			tvNumber = itemView.findViewById(R.id.tv_closed_row_number);
			tvTitle = itemView.findViewById(R.id.tv_closed_row_title);
			tvDate = itemView.findViewById(R.id.tv_closed_row_date);

			ivNew = itemView.findViewById(R.id.iv_closed_row_new);
		}

	}

	/**
	 * Holder for the expanded layout, collapsed again through btClose.
	 */
	private static class OpenedViewHolder extends ViewHolder {

		TextView tvTitle;
		TextView tvDate;
		TextView tvContents;
		Button btClose;

		OpenedViewHolder(final View itemView) {
			super(itemView);

			tvTitle = itemView.findViewById(R.id.tv_opended_row_title);
			tvDate = itemView.findViewById(R.id.tv_opended_row_date);
			tvContents = itemView.findViewById(R.id.tv_opended_row_contents);
			btClose = itemView.findViewById(R.id.bt_opended_row_close);
		}

	}
}
