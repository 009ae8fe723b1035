/*
 * Holds an empty ClientInfoDetail for a new client in the inherited state; requestData has an
 * empty body, so this model never posts anything.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.entity.ClientInfoDetail;

import java.util.HashMap;

/**
 * 新增加客户model
 */
public class AddNewModel extends WithAttachmentModel<AddNewModel.AddNewState>{


    public AddNewModel(Controller controller, WithAttachmentCallBack callBack) {
        super(controller, callBack);
        state.data = new AddNewState();
    }


    @Override
    public void requestData(HashMap<String, Object> map) {

    }


    public class AddNewState {

        /**
         * Starts as a blank ClientInfoDetail for the screen to fill.
         */
        public ClientInfoDetail joinVO = new ClientInfoDetail();
    }
}
