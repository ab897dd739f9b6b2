/*
 * Lists short audio clips, drawing each row from the ShortAudioInfo at that position and keeping
 * the selected positions in a SparseBooleanArray. The EasyBothAdapter hooks getDataCount,
 * createItemViewHolder and bindItemViewHolder give the row count, inflate ItemHolder rows and hand
 * binding to ItemHolder.bind. bind combines each clip's download state with its selection state to
 * choose which of three is shown: the progress ring, the duration text or the right-hand view.
 * Taps on the right-hand view go to OnFodderClickListener with the tapped view, whose tag carries
 * the row position.
 */
package com.obtalin.videoclips.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alravex.R;

import com.bumptech.glide.Glide;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.component.RingProgressBar;
import com.obtalin.util.BaseHolder;
import com.obtalin.videoclips.model.ShortAudioInfo;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class FodderChoiceAdapter extends EasyBothAdapter{
    private Context context;
    private List<ShortAudioInfo> fodderList;
    /**
     * Keyed by adapter position, so it marks rows rather than particular clips.
     */
    private SparseBooleanArray selectedStates;
    private OnFodderClickListener listener;

    public FodderChoiceAdapter(FragmentActivity context, List<ShortAudioInfo> fodderList, OnFodderClickListener listener) {
        super(context);
        this.context = context;
        this.fodderList = fodderList;
        this.listener = listener;
        this.selectedStates = new SparseBooleanArray();
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows.
        return fodderList == null ? 0 : fodderList.size() ;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BaseHolder)viewHolder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same ItemHolder layout.
        return new ItemHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_music_fodder, parent, false));


    }

    public class ItemHolder extends BaseHolder{
        public TextView nameText;
        public TextView contentText;
        public View rightView;
        public TextView timeText;
        public ImageView coverImage;
        public ImageView controllerImage;
        public View downloadStateView;
        public RingProgressBar progressBar;


        public ItemHolder(View itemView) {
            super(itemView);
            nameText =    (TextView) findView(R.id.tv_name);
            contentText = (TextView) findView(R.id.tv_content);
            rightView   = findView(R.id.right);
            timeText    = (TextView)findView(R.id.tv_time);
            coverImage  = (ImageView)findView(R.id.img_cover);
            controllerImage  = (ImageView)findView(R.id.img_controller);
            downloadStateView = findView(R.id.tv_download_state);
            progressBar = (RingProgressBar) findView(R.id.progress);

            // Registered once per holder, while the holder is rebound to other positions; the
            // position therefore travels in the view's tag, set in bind, rather than being
            // captured here.
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onFodderClick(v);
                    }
                }
            });

        }




        @Override
        public void bind(int position) {
            ShortAudioInfo audioInfo = getAudioInfo(position);
            // Only happens when the list itself is null; the row then keeps whatever it showed
            // before.
            if(audioInfo == null){
                return;
            }
            // Refreshed on every bind so the click listener, which receives this view, sees the
            // current position.
            rightView.setTag(position);

            nameText.setText(audioInfo.name);
            contentText.setText(formatString(R.string.short_video_choice_fodder_music_sing_format, audioInfo.singer));

            boolean selected = isSelected(position);

                // 1: 下载中, 2: 已下载
                if( audioInfo.downloadState == 1){
                    final int value = audioInfo.downloadProgress;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(value);
                    timeText.setVisibility(View.GONE);
                    rightView.setVisibility(View.INVISIBLE);
                }else if(selected && audioInfo.downloadState == 2) {
                    progressBar.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                    rightView.setVisibility(View.VISIBLE);
                }else{
                    progressBar.setVisibility(View.GONE);
                    rightView.setVisibility(View.INVISIBLE);
                    timeText.setVisibility(View.VISIBLE);

                }

            // The download marker ignores selection and shows for every item in state 2.
            if(audioInfo.downloadState == 2){
                downloadStateView.setVisibility(View.VISIBLE);
            }else{
                downloadStateView.setVisibility(View.GONE);
            }

            Glide.with(context).load(audioInfo.coverUrl).dontAnimate().into(coverImage);
            // Shows the pause icon while the clip is playing and the play icon otherwise.
            int resid = audioInfo.isPlaying ?  R.drawable.ico_fodder_music_pause : R.drawable.ico_fodder_music_play;
            if(resid > 0) {
                controllerImage.setImageResource(resid);
            }
            // Appends the 秒 suffix, so a duration of 15 shows as "15秒".
            timeText.setText(audioInfo.duration + "秒");


        }

    }

    public ShortAudioInfo getAudioInfo(int position) {

        return fodderList == null? null: fodderList.get(position);
    }

    public boolean isSelected(int position) {
        // Positions never marked through setSelected read as unselected.
        return selectedStates.get(position, false);
    }

    /**
     * notifyDataSetChanged rebinds every row, so moving a selection from one row to another by two
     * calls redraws the list twice.
     */
    public void setSelected(int position, boolean selected) {
        selectedStates.put(position, selected);
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped right-hand view; its tag holds the Integer position set in bind.
     */
    public interface OnFodderClickListener{

        void onFodderClick(View v);
    }
}
