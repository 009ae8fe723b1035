/*
 * Splash screen that fills the local region table and then opens the login screen. On a background
 * thread it opens the database helper, creates the Addres table, parses the bundled region XML
 * through GetList and inserts every row inside one transaction. Progress text is posted to the UI
 * thread from the helper's callbacks and from the finally block. GetList walks the pull parser and
 * starts an Addres at each row tag. It fills fields from child tags matched by name and adds the
 * Addres to the list at the row's end tag. onDestroy releases the helper.
 */
package asuper.yt.cn.supermarket.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.R;
import asuper.yt.cn.supermarket.base.Addres;
import asuper.yt.cn.supermarket.tools.Constant;
import asuper.yt.cn.supermarket.tools.ToolDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;

import org.xmlpull.v1.XmlPullParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    private ToolDatabase dbHelper;
    private Dao<Addres, String> regionDao;
    private TextView proress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        proress = (TextView) findViewById(R.id.splash_progress);
//      新建线程去解析xml文件并插入数据库及提交
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These callbacks run on the worker thread, so each text change is posted through
                // runOnUiThread.
                dbHelper = new ToolDatabase(MApplication.gainContext(), new ToolDatabase.OnDatabaseUpragdeLitsenler() {
                    @Override
                    public void onUpgrade() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                proress.setText("正在升级数据库，请稍候...");
                            }
                        });
                    }

                    @Override
                    public void onComplete(boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                proress.setText("正在读取本地数据，请稍候...");
                            }
                        });
                    }
                });
                dbHelper.createTable(Addres.class);
                try {
                    // If getDao throws, regionDao stays null; the first create below then throws
                    // and is caught by the general Exception branch.
                    regionDao = dbHelper.getDao(Addres.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // With auto-commit off, all inserts form one transaction that is committed at the
                // end or rolled back if an insert fails.
                AndroidDatabaseConnection conn = new AndroidDatabaseConnection(dbHelper.getWritableDatabase(), true);
                conn.setAutoCommit(false);
                try {
                    final XmlResourceParser xmlResourceParser = getResources().getXml(R.xml.mdb_mbd_region);
                    final List<Addres> addres = GetList(xmlResourceParser);
                    xmlResourceParser.close();
                    for (int i = 0; i < addres.size(); i++) {
                        regionDao.create(addres.get(i));
                    }
                    conn.commit(null);
                } catch (SQLException e) {
                    e.printStackTrace();
                    try {
                        if (conn != null) {
                            conn.rollback(null);
                        }
                        conn.close();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // The finally block runs on success and after both early returns, so each of
                    // these paths reaches checkUpdate and the login screen.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkUpdate();
                            proress.setText("正在检查更新，请稍候...");
                        }
                    });
                }
            }
        }).start();

    }

    // 组装版本参数后进入登录页
    private void checkUpdate() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("systemType", "android");
        hashMap.put("version", Constant.getVersionName(this));
        hashMap.put("versionCode", Constant.getVersionCode(this));
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放资源
        if (dbHelper != null) {
            dbHelper.releaseAll();
        }
    }


    /**
     * Returns null when the parser is null; otherwise the list is created at START_DOCUMENT, which
     * a fresh parser reports first.
     */
    public static List<Addres> GetList(XmlResourceParser xmlResourceParser) throws Exception {
        List<Addres> list = null;
        Addres addres = null;
        if (xmlResourceParser != null) {
            //判断读取xml文件的event type,当不为end document时一直循环
            for (int eventType = xmlResourceParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlResourceParser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        //初始化对象
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        //按名称匹配值
                        if ("row".equals(xmlResourceParser.getName())) {
                            addres = new Addres();
                        } else if ("id".equals(xmlResourceParser.getName())) {
                            addres.setId(xmlResourceParser.nextText());
                        } else if ("code".equals(xmlResourceParser.getName())) {
                            addres.setCode(xmlResourceParser.nextText());
                        } else if ("parent_code".equals(xmlResourceParser.getName())) {
                            addres.setParent_code(xmlResourceParser.nextText());
                        } else if ("region_name".equals(xmlResourceParser.getName())) {
                            addres.setRegion_name(xmlResourceParser.nextText());
                        } else if ("abb_name".equals(xmlResourceParser.getName())) {
                            addres.setAbb_name(xmlResourceParser.nextText());
                        } else if ("region_type".equals(xmlResourceParser.getName())) {
                            addres.setRegion_type(xmlResourceParser.nextText());
                        } else if ("zip".equals(xmlResourceParser.getName())) {
                            addres.setZip(xmlResourceParser.nextText());
                        } else if ("creater_id".equals(xmlResourceParser.getName())) {
                            addres.setCreater_id(xmlResourceParser.nextText());
                        } else if ("creater".equals(xmlResourceParser.getName())) {
                            addres.setCreater(xmlResourceParser.nextText());
                        } else if ("gmt_create".equals(xmlResourceParser.getName())) {
                            addres.setGmt_create(xmlResourceParser.nextText());
                        } else if ("modifier_id".equals(xmlResourceParser.getName())) {
                            addres.setModifier_id(xmlResourceParser.nextText());
                        } else if ("modifier".equals(xmlResourceParser.getName())) {
                            addres.setModifier(xmlResourceParser.nextText());
                        } else if ("gmt_modifier".equals(xmlResourceParser.getName())) {
                            addres.setGmt_modifier(xmlResourceParser.nextText());
                        } else if ("is_deleted".equals(xmlResourceParser.getName())) {
                            addres.setIs_deleted(xmlResourceParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only a row end tag adds an entry: a row holding just id and code
                        // children yields one Addres with those two fields set and the rest left
                        // unset.
                        if ("row".equals(xmlResourceParser.getName())) {
                            list.add(addres);
                            addres = null;
                        }
                        break;
                }
            }
        }
        return list;
    }
}
