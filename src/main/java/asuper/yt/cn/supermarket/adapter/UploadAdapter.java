/*
 * Shows picked photos in a list adapter, with one thumbnail and one delete button per item; each
 * item returned by getItem is a PhotoInfo. Each thumbnail is first decoded locally from the photo
 * path at a sampled 300 by 300 size. If that gives no bitmap, the path is treated as relative to
 * Config.URL_IMG and loaded with Glide. Delete asks for confirmation, removes the file from disk
 * only for cache paths, and then reports the position through the onDelItem listener, which must
 * be set beforehand.
 */
package asuper.yt.cn.supermarket.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.BaseAdapter;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolBitmap;
import asuper.yt.cn.supermarket.tools.ToolFile;
import asuper.yt.cn.supermarket.tools.ToolLog;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;

public class UploadAdapter extends BaseAdapter {
    /**
     * Holds the most recently decoded thumbnail; every getView call overwrites it.
     */
    private Bitmap bitmap;
    private onDelItem delItem;

    public UploadAdapter(Activity mContext) {
        super(mContext);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is passed; otherwise the holder stored
        // in the view tag is reused, so findViewById runs once per row.
        if (view == null) {
            holder = new ViewHolder();
            view = getActivity().getLayoutInflater().inflate(R.layout.item_child, null); //新建布局
            holder.iv_child = (ImageView) view.findViewById(R.id.iv_child);
            holder.delete = (TextView) view.findViewById(R.id.btnDelete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final PhotoInfo photoInfo = (PhotoInfo) getItem(position);
        final String uri = photoInfo.getPhotoPath();
        ToolLog.i(uri+"----------");
        // A null result means the path could not be decoded as a local file, which sends the load
        // to the remote branch below.
        bitmap = ToolBitmap.decodeSampledBitmapFromFile(uri, 300, 300);
        if (bitmap != null) {
            holder.iv_child.setImageBitmap(bitmap);
        }else {
            Glide.with(getActivity()).load(Config.URL_IMG + uri).into(holder.iv_child);
        }

        if (position == getCount() && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToolAlert.dialog(getActivity(), "删除提示", "确认删除该图片？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only paths containing "ZFCrash/cache" are deleted from disk; other files
                        // are left in place, and in both cases the listener is told the position.
                        if (uri.contains("ZFCrash/cache")) {
                            ToolFile.deleteFile(uri);
                        }
                        delItem.onDel(position);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });

            }
        });

        return view;
    }


    public void setOnDelItem(onDelItem delItem) {
        this.delItem = delItem;
    }

    public interface onDelItem {
        void onDel(int position);
    }

    class ViewHolder {
        ImageView iv_child;
        TextView delete;

    }
}
