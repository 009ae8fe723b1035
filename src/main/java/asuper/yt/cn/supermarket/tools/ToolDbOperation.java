/*
 * Keeps one static ToolDatabase and hands out ORMLite DAOs for the draft entities, plus a delete
 * by entity. init must run before any getter or delete, because each of them reads the static
 * database field. destroy closes the database and clears the field. deleteAsync runs deleteSync on
 * a fresh thread and posts the outcome to the main looper, so the callback can touch views.
 */
package asuper.yt.cn.supermarket.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.entity.Contract;
import asuper.yt.cn.supermarket.entity.MerchantJoinScoretableVO;
import asuper.yt.cn.supermarket.entity.SubsidyLocalVO;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The DAOs of the local drafts, over one ToolDatabase opened by init.
 */
public class ToolDbOperation {

    /**
     * Null before init and after destroy; every getter and deleteSync dereferences it without a
     * check.
     */
    private static ToolDatabase database;

    public interface CommonDBOpreationCallBack {
        void onResult(boolean isSuccess);
    }

    public static void init(Context context) {
        // Closes any earlier database first, so calling init twice leaves only one open.
        destroy();
        database = new ToolDatabase(context);
    }

    public static void destroy() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    // 基本信息草稿
    public static Dao<ClientInfoDetail, Integer> getClientDao() throws SQLException {
        return database.getDao(ClientInfoDetail.class);
    }

    // 入网信息草稿
    public static Dao<MerchantJoinScoretableVO, String> getJoinDao() throws SQLException {
        return database.getDao(MerchantJoinScoretableVO.class);
    }

    // 合同草稿
    public static Dao<Contract, Integer> getRactDao() throws SQLException {
        return database.getDao(Contract.class);
    }

    // 补贴草稿
    public static Dao<SubsidyLocalVO, String> getSubsidyDao() throws SQLException {
        return database.getDao(SubsidyLocalVO.class);
    }

    /**
     * Deletes the row with the id of data; returns whether the delete ran without error.
     */
    @SuppressWarnings("unchecked")
    public static boolean deleteSync(Object data, Class clazz) {
        try {
            // The raw Class lets one method serve every entity type; the unchecked conversion to
            // Dao<Object, ?> is why the warning is suppressed.
            Dao<Object, ?> dao = database.getDao(clazz);
            dao.delete(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes on a worker thread and reports the result on the main thread.
     */
    public static <T> void deleteAsync(final T data, final Class<T> clazz, final CommonDBOpreationCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; an SQLException arrives as false rather than as an
                // exception.
                final boolean success = deleteSync(data, clazz);
                // A new Handler on the main looper moves the callback onto the UI thread; with a
                // null callBack the delete still runs and its result is dropped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onResult(success);
                        }
                    }
                });
            }
        }).start();
    }
}
