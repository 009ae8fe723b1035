/*
 * Shows one row per map in the list, with the map's "name" value as the label and three buttons
 * for upload, scan and delete. The adapter keeps the caller's list reference, not a copy, so edits
 * to that list show after the usual RecyclerView notify calls. The buttons do no work themselves:
 * each one forwards its row position to the registered OnContractApprovalFormPicClistener, which
 * must be set before any tap because the click handlers call it directly.
 */
package asuper.yt.cn.supermarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import asuper.yt.cn.supermarket.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ContractApprovalFormPicAdapter extends RecyclerView.Adapter<ContractApprovalFormPicAdapter.ViewHolder> {
    /**
     * The initial empty list is replaced by the constructor argument, so getItemCount relies on
     * the caller passing a non-null list.
     */
    private List<ConcurrentHashMap<String, String>> listData = new ArrayList<ConcurrentHashMap<String, String>>();
    private Context context;
    private OnContractApprovalFormPicClistener onContractApprovalFormPicClistener;

    public ContractApprovalFormPicAdapter(Context context, List<ConcurrentHashMap<String, String>> listData) {

        this.context = context;
        this.listData = listData;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_upload_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Listeners are set again on every bind, so a recycled view always reports the position it
        // was last bound to.
        ConcurrentHashMap<String, String> map = listData.get(position);
        viewHolder.textName.setText(map.get("name"));
        viewHolder.btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContractApprovalFormPicClistener.Upload(position);
            }
        });
        viewHolder.btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContractApprovalFormPicClistener.Scan(position);
            }
        });
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContractApprovalFormPicClistener.Delete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textName;
        private Button btnUpload;
        private Button btnScan;
        private Button btnDelete;

        /**
         * The label and buttons are looked up once per inflated view, so binding only sets text
         * and listeners.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            textName = (TextView) convertView.findViewById(R.id.textName);
            btnUpload = (Button) convertView.findViewById(R.id.btnUpload);
            btnScan = (Button) convertView.findViewById(R.id.btnScan);
            btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
        }
    }


    public void setOnContractApprovalFormPicClistener(OnContractApprovalFormPicClistener onContractApprovalFormPicClistener) {
        this.onContractApprovalFormPicClistener = onContractApprovalFormPicClistener;
    }

    /**
     * Implementers receive the adapter position of the row whose button was tapped; the adapter
     * itself never changes or removes rows.
     */
    public interface OnContractApprovalFormPicClistener {
        void Upload(int position);

        void Scan(int position);

        void Delete(int position);
    }
}
