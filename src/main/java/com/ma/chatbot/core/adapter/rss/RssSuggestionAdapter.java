/*
 * Shows a list of option beans as tappable chips whose text colour and background follow each
 * bean's selected flag. A tap flips that bean's flag in the list held by the adapter, redraws
 * every row, and then reports the bean to the callback. Any number of options can be selected at
 * once, because a tap never clears the others.
 */
package com.ma.chatbot.core.adapter.rss;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.OptionBean;

import java.util.List;

public class RssSuggestionAdapter extends RecyclerView.Adapter<RssSuggestionAdapter.RssSuggestionAdapterVH> {

    private static final String TAG = RssSuggestionAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * The caller's list is stored by reference, so selection changes made here are visible to
     * whoever passed it in.
     */
    private List<OptionBean> mOptionList;

    private IOptionsClickCallback mCallback;

    /**
     * Resolved once in the constructor so that bindData does not look colours up on every bind.
     */
    private int colorWhite, colorDarkGray;

    public RssSuggestionAdapter(Context context, List<OptionBean> optionList, IOptionsClickCallback callback) {

        this.mContext = context;
        this.mOptionList = optionList;
        this.mCallback = callback;

        colorWhite = ContextCompat.getColor(mContext, R.color.cb_white);
        colorDarkGray = ContextCompat.getColor(mContext, R.color.cb_dark_gray);

    }

    @NonNull
    @Override
    public RssSuggestionAdapterVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new RssSuggestionAdapterVH(LayoutInflater.from(mContext).inflate(R.layout.item_rss_suggestion, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RssSuggestionAdapterVH viewHolder, int position) {
        viewHolder.bindData(mOptionList.get(position));
    }


    @Override
    public int getItemCount() {
        return mOptionList.size();
    }

    public class RssSuggestionAdapterVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        //layout refs
        private RelativeLayout rl_container;
        private TextView tv_item;

        public RssSuggestionAdapterVH(View view) {
            super(view);

            // The root of item_rss_suggestion must be a RelativeLayout, or this cast throws a
            // ClassCastException.
            rl_container = (RelativeLayout) view;

            tv_item = view.findViewById(R.id.tv_item);
        }

        /**
         * Sets both colour and background on every bind, because a recycled row may still carry
         * the style of the option it showed before.
         */
        public void bindData(OptionBean optionBean) {
            tv_item.setText(optionBean.getTranslatedValue());

            if (optionBean.isSelected()) {
                tv_item.setTextColor(colorWhite);
                tv_item.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rss_shape_suggestion_selected));
            } else {
                tv_item.setTextColor(colorDarkGray);
                tv_item.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rss_shape_suggestion_unselected));
            }

            rl_container.setOnClickListener(this);
            // The tag carries the bean now bound to this row, so onClick acts on the option shown
            // at the moment of the tap, even after recycling.
            rl_container.setTag(optionBean);
        }

        @Override
        public void onClick(View view) {
            OptionBean optionBean = (OptionBean) view.getTag();

            // Only this option is toggled. For example, tapping A and then B leaves both selected,
            // and tapping A again deselects only A.
            optionBean.setSelected(!optionBean.isSelected());

            // Rebinds all rows so the new colours show before the callback runs.
            notifyDataSetChanged();

            mCallback.onOptionClick(optionBean);
        }
    }


    public interface IOptionsClickCallback {
        void onOptionClick(OptionBean optionBean);
    }
}
