/*
 * RecyclerView adapter that shows reflow articles, one ReflowNextgenArticleCellView per
 * ReflowNextgenArticleDTO. loadDatas replaces the backing list and refreshes every row.
 * onBindViewHolder then hands the DTO at each position to the cell's updateView.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowNextgenArticleDTO;

import java.util.ArrayList;
import java.util.List;

public class ReflowNextgenArticleCellViewAdapter extends RecyclerView.Adapter<ReflowNextgenArticleCellViewAdapter.ReflowNextgenArticleCellViewHolder>{

    private Context _context;
    private List<ReflowNextgenArticleDTO> _articles;

    public ReflowNextgenArticleCellViewAdapter(Context context) {
        _context = context;
        _articles = new ArrayList<>();
    }

    @Override
    public ReflowNextgenArticleCellViewAdapter.ReflowNextgenArticleCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the inflated layout must be a ReflowNextgenArticleCellView, or this cast
        // throws.
        ReflowNextgenArticleCellView articleCellView = (ReflowNextgenArticleCellView) LayoutInflater.from(_context).inflate(R.layout.afdpreader_reflow_nextgen_article_cellview, parent, false);
        return new ReflowNextgenArticleCellViewHolder(articleCellView);
    }

    @Override
    public void onBindViewHolder(ReflowNextgenArticleCellViewAdapter.ReflowNextgenArticleCellViewHolder holder, int position) {
        ReflowNextgenArticleCellView articleCellView = (ReflowNextgenArticleCellView) holder.itemView;
        articleCellView.updateView(_articles.get(position));
    }

    @Override
    public int getItemCount() {
        return _articles.size();
    }

    /**
     * The adapter keeps its own list, so later changes to the caller's list are not shown until
     * loadDatas runs again. articles must be non-null because addAll runs after the old items are
     * cleared.
     */
    public void loadDatas(List<ReflowNextgenArticleDTO> articles) {
        _articles.clear();
        _articles.addAll(articles);
        notifyDataSetChanged();
    }

    public static class ReflowNextgenArticleCellViewHolder extends RecyclerView.ViewHolder {

        public ReflowNextgenArticleCellViewHolder(View itemView) {
            super(itemView);
        }
    }
}
