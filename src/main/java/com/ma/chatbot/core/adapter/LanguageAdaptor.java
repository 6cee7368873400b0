/*
 * Lists LanguageBean items and shows a check icon on the selected one. Tapping a row clears every
 * bean's flag, sets the tapped one and redraws all rows, which leaves exactly one bean selected.
 * The tapped bean is also stored so that getSelectedLanguageBean can return it.
 */
package com.ma.chatbot.core.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.beans.LanguageBean;

import java.util.List;

public class LanguageAdaptor extends RecyclerView.Adapter<LanguageAdaptor.LanguageVH> {
    private static final String TAG = "LanguageAdaptor";

    private Activity mActivityContext;
    private List<LanguageBean> mDataList;
    /**
     * Stays null until the first tap, even if a bean in the list arrives already marked selected.
     */
    private LanguageBean mSelectedLanguageBean;

    public LanguageAdaptor(Activity activityContext, List<LanguageBean> dataList) {
        mActivityContext = activityContext;
        mDataList = dataList;
    }

    @Override
    public LanguageVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageVH(LayoutInflater.from(mActivityContext).inflate(R.layout.item_language_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageVH holder, int position) {
        holder.bindData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class LanguageVH extends RecyclerView.ViewHolder {
        private LinearLayout linear_lay_language;
        private TextView tv_lang_name;
        private ImageView iv_select;

        public LanguageVH(View itemView) {
            super(itemView);
            linear_lay_language = itemView.findViewById(R.id.linear_lay_language);
            tv_lang_name = itemView.findViewById(R.id.tv_lang_name);
            iv_select = itemView.findViewById(R.id.iv_select);
        }

        public void bindData(final LanguageBean languageBean) {
            if (languageBean.isSelected()) {
                iv_select.setVisibility(View.VISIBLE);
            } else {
                iv_select.setVisibility(View.GONE);
            }
            tv_lang_name.setText(languageBean.getLangName());

            // A new listener is made on every bind and captures this row's current bean, so a
            // recycled holder never acts on the bean it showed before.
            linear_lay_language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unselectAll();
                    // unselectAll has just cleared this flag, so the toggle always ends at true.
                    // Tapping the language that is already selected keeps it selected.
                    languageBean.setSelected(!languageBean.isSelected());
                    mSelectedLanguageBean = languageBean;
                    // A full redraw is used because the previously checked row could be at any
                    // position.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void unselectAll() {
        for (LanguageBean languageBean : mDataList) {
            languageBean.setSelected(false);
        }
    }

    public LanguageBean getSelectedLanguageBean() {
        return mSelectedLanguageBean;
    }
}
