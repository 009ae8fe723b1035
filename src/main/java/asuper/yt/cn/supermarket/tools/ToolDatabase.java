package asuper.yt.cn.supermarket.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import asuper.yt.cn.supermarket.base.Addres;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;
import asuper.yt.cn.supermarket.entity.Contract;
import asuper.yt.cn.supermarket.entity.MerchantJoinScoretableVO;
import asuper.yt.cn.supermarket.entity.ShopOpeningReportDTO;
import asuper.yt.cn.supermarket.entity.SubsidyLocalVO;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's local database: the region table and the drafts kept on the device. Every instance
 * opens the same file; getDao comes from OrmLiteSqliteOpenHelper.
 */
public class ToolDatabase extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "supermarket.db";
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {Addres.class, ClientInfoDetail.class, MerchantJoinScoretableVO.class,
            Contract.class, SubsidyLocalVO.class, ShopOpeningReportDTO.class};

    private OnDatabaseUpragdeLitsenler listener;

    /**
     * onUpgrade is called while the database is opened with a newer version, onComplete once it
     * is open (false when opening failed).
     */
    public interface OnDatabaseUpragdeLitsenler {
        void onUpgrade();

        void onComplete(boolean success);
    }

    public ToolDatabase(Context context) {
        this(context, null);
    }

    /**
     * With a listener the database is opened here, so the listener hears of an upgrade and of the
     * end before the constructor returns.
     */
    public ToolDatabase(Context context, OnDatabaseUpragdeLitsenler listener) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.listener = listener;
        if (listener != null) {
            boolean success = true;
            try {
                getWritableDatabase();
            } catch (RuntimeException e) {
                e.printStackTrace();
                success = false;
            }
            listener.onComplete(success);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the stored rows and adds the tables that are missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (listener != null) {
            listener.onUpgrade();
        }
        onCreate(database, connectionSource);
    }

    /**
     * Creates the table of the class if it does not exist yet.
     */
    public void createTable(Class<?> clazz) {
        try {
            TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forgets the cached DAOs and closes the database.
     */
    public void releaseAll() {
        DaoManager.clearCache();
        close();
    }
}
