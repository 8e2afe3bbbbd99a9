/*
 * Lists the meshes known to CoreData as radio-button rows and tracks which one is picked. The list
 * is copied from CoreData.mMeshMap once, in the constructor, in the map's iteration order, so
 * later changes to the map are not shown until a new adapter is built. Tapping a row's check icon
 * stores that row's position and rebinds all rows, and getSelectMesh returns the mesh at the
 * stored position.
 */
package com.braralor.meshlamp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Mesh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExNetworkAdapter extends RecyclerView.Adapter<ExNetworkAdapter.NetworkViewHolder> {
    private List<Mesh> datas;
    /**
     * Starts at 0, so the first mesh is selected until the user taps another.
     */
    private int selectPosition;
    private Context context;

    public ExNetworkAdapter() {
        datas = new ArrayList<>();
        for (Map.Entry<String, Mesh> entry : CoreData.mMeshMap.entrySet()) {
            datas.add(entry.getValue());
        }
    }

    public Mesh getSelectMesh() {
        // Needs at least one mesh in the list.
        return datas.get(selectPosition);
    }

    @Override
    public NetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new NetworkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_network, parent, false));
    }

    @Override
    public void onBindViewHolder(final NetworkViewHolder holder, int position) {
        holder.ivCheck.setVisibility(View.VISIBLE);
        holder.tvName.setVisibility(View.VISIBLE);
        // The add label is always hidden, because every row is a mesh.
        holder.tvAdd.setVisibility(View.GONE);
        holder.tvName.setText(datas.get(position).showName);
        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the stored index stays correct even
                // if rows moved after binding. notifyDataSetChanged then rebinds every row, and
                // the check below paints the chosen row checked, which replaces the unchecked icon
                // set on the next line.
                selectPosition = holder.getAdapterPosition();
                holder.ivCheck.setImageResource(R.drawable.icon_radio_unchecked);
                notifyDataSetChanged();
            }
        });

        if (holder.getAdapterPosition() == selectPosition) {
            holder.ivCheck.setImageResource(R.drawable.icon_radio_checked);
        } else {
            holder.ivCheck.setImageResource(R.drawable.icon_radio_unchecked);
        }
        //关联视图最后一个条目的处理
        if (position == datas.size() - 1) {
            holder.spacer.setVisibility(View.GONE);
        } else {
            holder.spacer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class NetworkViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvAdd;
        ImageView ivCheck;
        View spacer;

        public NetworkViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_network);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);
            spacer = itemView.findViewById(R.id.spacer);
            tvAdd = (TextView) itemView.findViewById(R.id.tv_add);
        }
    }
}
