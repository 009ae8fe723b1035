/*
 * Holds the state of a photo upload screen: labels and photo lists keyed by int, item titles, and
 * count limiters. requestData does nothing, so the collections are filled from outside. Only the
 * callback constructor creates a state. Otherwise setState supplies one.
 */
package asuper.yt.cn.supermarket.activity.model;

import android.util.SparseArray;

import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadModel extends ModelImpl<UploadModel.UploadState> {

    /**
     * This constructor leaves state unset until setState is called.
     */
    public UploadModel(Controller controller) {
        super(controller);
    }

    public UploadModel(Controller controller, DataRequestCallback callback) {
        super(controller, callback);
        initState();
    }

    private void initState() {
        state  = new UploadState();
    }

    @Override
    public void requestData(HashMap<String, Object> params) {

    }

    public static class UploadState {

        /**
         * SparseArray maps int keys to values without boxing them.
         */
        public  SparseArray<String> labels  = new SparseArray<>();
        public SparseArray<ArrayList<PhotoInfo>> photos =  new SparseArray<>();
        public List<String> itemsTitles = new ArrayList<>();
        public List<PhotoNumberLimiter> photoNumberLimiters = new ArrayList<>();

        /**
         * Empties all four collections but keeps the same objects, so existing references stay
         * valid.
         */
        public void destroy(){
            itemsTitles.clear();
            labels.clear();
            photos.clear();
            photoNumberLimiters.clear();
        }

    }

    public static class UploadSingleImgInfo {
        public String title;
        public String label;
        public int max;

    }

    /**
     * Replaces the whole state object, dropping whatever the model held before.
     */
    public void  setState(UploadState state){
        this.  state =state;
    }



    /**
     * Only the contract is shown: a count check per title and size, plus upper and lower bounds.
     */
    public interface PhotoNumberLimiter {
        boolean check(String title,int size);
        int  max();
        int min();

    }
}
