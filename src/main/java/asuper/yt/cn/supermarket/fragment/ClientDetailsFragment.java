/*
 * Shows one client's detail record, handed in through the fragment arguments, and lets the user
 * change that client's intent level and start navigation to the shop. initView builds the views
 * and the three-entry intent spinner, then setView copies the record into the text fields, the
 * picture grid and the spinner. Picking a new intent opens a confirmation dialog that posts the
 * change to the server. The record and typePosition are updated only when the server accepts it,
 * and every other outcome redraws from the record. Two selection listeners are swapped on the
 * spinner so that selections made by code do not reopen that dialog.
 */
package asuper.yt.cn.supermarket.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import asuper.yt.cn.supermarket.Config;
import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.activity.EditEmployeeActivity;
import asuper.yt.cn.supermarket.base.BaseAdapter;
import asuper.yt.cn.supermarket.base.BaseFragmentV4;
import asuper.yt.cn.supermarket.entity.ButtonInfos;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.model.Option;
import asuper.yt.cn.supermarket.tools.Constant;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolLog;
import asuper.yt.cn.supermarket.tools.ToolPopupWindow;
import asuper.yt.cn.supermarket.tools.ToolStringToList;
import asuper.yt.cn.supermarket.view.Gallery;
import asuper.yt.cn.supermarket.view.RadioButton;
import asuper.yt.cn.supermarket.view.SingleSpinner;
import asuper.yt.cn.supermarket.view.SpinnerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ClientDetailsFragment
 * 客户详情Fragment
 */
public class ClientDetailsFragment extends BaseFragmentV4 implements View.OnClickListener {
    /**
     * Record being displayed; its interest status is written back after each accepted change, so
     * later redraws show the confirmed value.
     */
    private ClientInfoDetail detail;
    private TextView tvUserName;
    private TextView shopName, bossName, bossPhone, addres, time, lotlatName, followPersonName;
    private SingleSpinner tvType;
    private GridView mGridView;
    private MyGrAdapter adapter;
    /**
     * Spinner entries; an entry's index plus one is the status code sent to the server and kept in
     * the record, so index 2 stands for status 3.
     */
    private List<Option> data;
    private Gallery gallery;//图片缩放

    /**
     * Spinner index of the last confirmed intent, used to roll the spinner back when the user
     * cancels the dialog.
     */
    private int typePosition = 0;
    /**
     * Real listener that asks for confirmation; it is only active after the guard listener has
     * swallowed one code-driven selection.
     */
    private AdapterView.OnItemSelectedListener typeSelectListener;
    /**
     * Guard listener installed before each code-driven setSelection: its first callback does
     * nothing except put the real listener back.
     */
    private AdapterView.OnItemSelectedListener emptyTypeSelectListener;

    private Bitmap bitmap;

    /**
     * 获取一个Fragment实例
     * @param info 详情实例
     * @return Fragment
     */
    public static ClientDetailsFragment newInstance(ClientInfoDetail info) {
        // The record is stored as a Serializable under "detail", the same key initView reads back.
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("detail", info);
        ClientDetailsFragment fragment = new ClientDetailsFragment();
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_clientdetails;
    }

    @Override
    public void initView(final View view) {
        // Arguments must already hold the record from newInstance; the rest of initView and
        // setView read it without a null check.
        detail = (ClientInfoDetail) getArguments().getSerializable("detail");
        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        shopName = (TextView) view.findViewById(R.id.shopName);
        bossName = (TextView) view.findViewById(R.id.bossName);
        bossPhone = (TextView) view.findViewById(R.id.bossPhone);
        addres = (TextView) view.findViewById(R.id.addres);
        tvType = (SingleSpinner) view.findViewById(R.id.tvType);
        time = (TextView) view.findViewById(R.id.time);
        mGridView = (GridView) view.findViewById(R.id.mGridView);
        lotlatName = (TextView) view.findViewById(R.id.lotlatName);
        followPersonName = (TextView) view.findViewById(R.id.followPersonName);

        // Order matters: positions 0, 1 and 2 map to status codes 1, 2 and 3 in both the request
        // and setView's switch.
        data = new ArrayList<>();
        data.add(new Option("暂无意向", "1"));
        data.add(new Option("意向待定", "2"));
        data.add(new Option("意向加盟", "3"));

        SpinnerAdapter mSpinnerAdapter = new SpinnerAdapter(getContext(),
                R.layout.view_spinner_drop_list_hover, data);
        mSpinnerAdapter.setDropDownViewResource(R.layout.view_spinner_drop_list_ys);
        tvType.setAdapter(mSpinnerAdapter);
        adapter = new MyGrAdapter();
        mGridView.setAdapter(adapter);
        initAttachmentGridView(mGridView);

        /*单击切换意向的时候调用*/
        typeSelectListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                onTypeSpinnerClicked(detail, position);
                Log.d("lqs", "type selected");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        emptyTypeSelectListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Swallows the selection caused by setView or a cancel rollback, then re-arms the
                // confirming listener for the next user pick.
                tvType.setOnItemSelectedListener(typeSelectListener);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // setView installs the guard listener first, so the initial setSelection does not open the
        // confirmation dialog.
        setView(detail);
    }

    /**
     * 加载图片预览框
     * @param gv
     */
    private void initAttachmentGridView(final GridView gv) {
        // One gallery is reused for every tap; closing it dismisses the shared popup window that
        // shows it.
        gallery = new Gallery(getContext());
        gallery.setOnGalleryCloseListener(new Gallery.OnGalleryCloseListener() {
            @Override
            public void onClose() {
                ToolPopupWindow.dismiss();
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies every grid item (relative image paths) so the gallery can page through
                // all pictures, opened at the tapped one, with Config.URL_IMG as the base.
                ArrayList<String> imgs = new ArrayList<>();
                for (Object o : adapter.getAllList()) imgs.add((String) o);
                gallery.setImages(getContext(), imgs, Config.URL_IMG);
                gallery.setCurrentItem(position, false);
                ToolPopupWindow.set(gallery).showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * 改变意向
     * @param detail 详情类
     * @param position
     */
    private void onTypeSpinnerClicked(final ClientInfoDetail detail, final int position) {
        // OK posts the change; Cancel restores the spinner to typePosition. Either way the spinner
        // already shows the new pick while the dialog is open.
        ToolAlert.dialog(getContext(),
                "修改意向",
                "确认修改意向为：" + data.get(position).getValue(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("employeeId", MApplication.gainData("userId"));
                        map.put("franchiseeNumber", detail.getFranchiseeNumber());
                        // Position is zero-based and the server expects the status code, so
                        // picking position 2 sends 3.
                        map.put("applyIntersting", position + 1);
                        ToolHTTP.post(getContext(), Config.CLIENT_URL + "oles/app/myClient/" +
                                "updateMyClientApplyStatus.htm", map, new JSONHandler() {
                            @Override
                            public void success(JSONObject jo) {
                                // setView resets the spinner to the status held in detail, which
                                // follows each accepted change, so a rejection rolls the selection back.
                                if (!jo.optBoolean("success")) setView(detail);
                                else {
                                    // Record is updated before the broadcast so a later setView
                                    // keeps the new status.
                                    detail.setIsInterested(position + 1);
                                    // Tells the listening screen the step changed, passing the
                                    // spinner's key for the new selection.
                                    Intent it = new Intent("asuper.yt.cn.supermarket.activity.DetailsActivity.details");
                                    it.putExtra("status", 2);
                                    it.putExtra("step", tvType.getKey());
                                    ClientDetailsFragment.this.getContext().sendBroadcast(it);
                                    ToolAlert.toastSuccess(ClientDetailsFragment.this.getContext(), "修改成功");
                                    // Records the accepted index so a later cancel rolls back here
                                    // and not to the older value.
                                    typePosition = tvType.getSelectedIndex();
                                }
                            }

                            @Override
                            public void failure(int code, String err, Throwable t) {
                                // Transport failure: redraw from the unchanged record, which moves
                                // the spinner back to the confirmed status.
                                setView(detail);
                            }

                            @Override
                            public void succError() {
                                setView(detail);
                            }
                        });
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guard first, otherwise the rollback selection would fire the real
                        // listener and open the dialog again.
                        tvType.setOnItemSelectedListener(emptyTypeSelectListener);
                        tvType.setSelection(typePosition, true);
                    }
                });
    }

    @Override
    public void doBusiness(Context mContext) {
        // getView() is used here, so this must run after the fragment's view exists.
        lotlatName.setOnClickListener(this);
        getView().findViewById(R.id.followPerson).setOnClickListener(this);
    }

    /**
     * 设置控件内容
     * @param client
     */
    private void setView(ClientInfoDetail client) {
        // Guard listener goes in before the selections below, so filling the form never counts as
        // a user change.
        tvType.setOnItemSelectedListener(emptyTypeSelectListener);
        shopName.setText(client.getShopName());
        bossName.setText(client.getLegalpersonName());
        bossPhone.setText(client.getPhoneNumber());
        addres.setText(client.getShopAddree());
        lotlatName.setText(client.getLocationAddress());
        time.setText(client.getLastTime());
        // The follow-up row is made visible only when at least one past follower exists; the first
        // entry is the one shown.
        if (client.getHistoricalPersonnel() != null && client.getHistoricalPersonnel().size() > 0) {
            followPersonName.setText(client.getHistoricalPersonnel().get(0));
            ((View) followPersonName.getParent()).setVisibility(View.VISIBLE);
        }

        // The first picture entry is a single string parsed into a list of paths; if it is absent
        // or parses to null, the grid keeps its previous contents.
        if (client.getPictures() != null && client.getPictures().size() > 0 &&
                ToolStringToList.StringToList((String) client.getPictures().get(0)) != null) {
            adapter.clear();
            adapter.addItem(ToolStringToList.StringToList((String) client.getPictures().get(0)));
            adapter.notifyDataSetChanged();
        }
        // Region line is province, city and county joined with no separator.
        tvUserName.setText(client.getProvinceName() + client.getCityName() + client.getCountyName());

        // When the first button info says it is not a button, the spinner is disabled so the
        // intent cannot be changed; setView never enables it again.
        if (client.getButtonInfos().size() > 0)
            if (!client.getButtonInfos().get(0).isButton()) tvType.setEnabled(false);
        // Maps status code to spinner index. Codes 0 and 1 and any unknown value select index 0, 2
        // selects index 1, and 3 selects index 2, with typePosition kept in step.
        switch (client.getIsInterested()) {
            default:
            case 0:
                tvType.setSelection(0, true);
                typePosition = 0;
                break;
            case 1:
                tvType.setSelection(0, true);
                typePosition = 0;
                break;
            case 2:
                tvType.setSelection(1, true);
                typePosition = 1;
                break;
            case 3:
                tvType.setSelection(2, true);
                typePosition = 2;
                break;
        }
        ToolLog.i("key:" + tvType.getKey() +
                "....  val:" + tvType.getSelectedValue());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.followPerson:
                // Passes the franchisee number and the follower history to the employee editing
                // screen.
                getOperation().addParameter("franchiseeNumber", detail.getFranchiseeNumber());
                getOperation().addParameter("historicalPersonnel", detail.getHistoricalPersonnel());
                getOperation().forward(EditEmployeeActivity.class);
                break;
            case R.id.lotlatName:
                // Without the Baidu Maps package, offer to open its market listing. Otherwise show
                // a dialog for choosing the travel mode.
                if (!Constant.isAvilible(getContext(), "com.baidu.BaiduMap")) {
                    ToolAlert.dialog(getContext(), "导航提示",
                            "您尚未安装百度地图，是否前往下载？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    getContext().startActivity(it);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                } else {
                    final View vw = LayoutInflater.from(getContext()).
                            inflate(R.layout.dialog_daohang, null);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                    builder1.setView(vw);
                    final AlertDialog dialog = builder1.show();
                    RadioGroup ra_group = (RadioGroup) vw.findViewById(R.id.ra_group);
                    // Choosing a mode launches Baidu Maps directions at once. The destination
                    // carries the location text as its name and the record's latitude,longitude
                    // pair, and the radio button's value becomes the mode parameter.
                    ra_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton ra = (RadioButton) vw.findViewById(checkedId);
                            if (detail != null) {
                                Intent it = new Intent();
                                it.setData(Uri.parse("baidumap://map/direction?" +
                                        "destination=name:" + detail.getLocationAddress() +
                                        "|latlng:" + detail.getLatitude() +
                                        "," + detail.getLongitude() +
                                        "&mode=" + ra.getValue() + "&sy=3&index=0&target=1"));
                                startActivity(it);
                            } else {
                                // No record to navigate to: report an error and close the mode
                                // dialog.
                                MApplication.getToast().showErrorToast("定位信息有误");
                                dialog.dismiss();
                            }
                        }
                    });
                }
                break;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared popup window the gallery may still be using.
        ToolPopupWindow.destroy();
    }

    /**
     * Grid of client pictures; each item is a relative image path.
     */
    private class MyGrAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a new cell only when no recycled view is supplied.
                convertView = ClientDetailsFragment.this.getContext().getLayoutInflater().inflate(R.layout.adapter_image, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            imageView.setImageURI(Uri.parse(getItem(position).toString()));
            String u = (String) getItem(position);
            ToolLog.i("图片地址：" + u);
            // Glide loads the full URL (Config.URL_IMG plus the stored path) into the cell,
            // replacing whatever the URI call above set.
            Glide.with(ClientDetailsFragment.this.getContext()).load(Config.URL_IMG + u).into(imageView);
            return convertView;
        }
    }
}
