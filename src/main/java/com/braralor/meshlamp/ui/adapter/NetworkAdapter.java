/*
 * Backs a network picker whose row 0 is an add-network entry, whose rows 1 to n are the meshes
 * copied from CoreData.mMeshMap at construction, and whose last row is labelled demo.
 * selectPosition records which radio is checked, and getSelectMesh turns it back into a Mesh. For
 * example, with 2 meshes there are 4 rows and row 3 is the demo.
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

public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.NetworkViewHolder> {
    /**
     * Snapshot in the map's iteration order; meshes added to CoreData.mMeshMap later are not shown
     * until a new adapter is built.
     */
    private List<Mesh> datas = new ArrayList<>();
    private Context context;
    /**
     * Starts at 0, the add-network row, for which getSelectMesh returns a new empty Mesh.
     */
    private int selectPosition = 0;
    private AddNetwork addNetwork;

    public NetworkAdapter() {
        for (Map.Entry<?, Mesh> entry : CoreData.mMeshMap.entrySet()) {
            datas.add(entry.getValue());
        }
    }

    @Override
    public NetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which needs it for the demo string.
        context = parent.getContext();
        return new NetworkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_network, parent, false));
    }

    @Override
    public void onBindViewHolder(NetworkViewHolder holder, int position) {
        if (position == 0) {
            holder.ivCheck.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.GONE);
            holder.tvAdd.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvAdd.setVisibility(View.GONE);
            if (position == datas.size() + 1) {
                holder.tvName.setText(context.getString(R.string.demo));
            } else {
                holder.tvName.setText(datas.get(position - 1).showName);
            }
        }
        // The image set here is short-lived: notifyDataSetChanged rebinds every row, and the check
        // below then marks only selectPosition as checked.
        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPosition = holder.getAdapterPosition();
                holder.ivCheck.setImageResource(R.drawable.icon_radio_unchecked);
                notifyDataSetChanged();
            }
        });

        holder.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addNetwork != null) {
                    addNetwork.onAddNetwork();
                }
            }
        });

        // Compared by adapter position, which is the value stored by the click handler.
        if (holder.getAdapterPosition() == selectPosition) {
            holder.ivCheck.setImageResource(R.drawable.icon_radio_checked);
        } else {
            holder.ivCheck.setImageResource(R.drawable.icon_radio_unchecked);
        }

        // The last (demo) row drops its spacer.
        if (position == datas.size() + 1) {
            holder.spacer.setVisibility(View.GONE);
        } else {
            holder.spacer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // 总数据 + 一个默认的 + 一个添加网络的
        return datas.size() + 1 + 1;
    }

    /**
     * Maps the selection back to data: the last row gives null, row 0 gives a new Mesh, and any
     * other row gives datas at selectPosition - 1, so with 2 meshes a selection of 2 returns
     * datas.get(1).
     */
    public Mesh getSelectMesh() {
        if (selectPosition == datas.size() + 1) {
            return null;
        }
        if (selectPosition == 0) {
            return new Mesh();
        }
        return datas.get(selectPosition - 1);
    }

    public void setOnAddNetworkListener(AddNetwork l) {
        this.addNetwork = l;
    }

    public interface AddNetwork {
        void onAddNetwork();
    }

    public class NetworkViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivCheck;
        View spacer;
        TextView tvAdd;

        public NetworkViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_network);
            ivCheck = itemView.findViewById(R.id.iv_check);
            spacer = itemView.findViewById(R.id.spacer);
            tvAdd = itemView.findViewById(R.id.tv_add);
        }
    }
}
