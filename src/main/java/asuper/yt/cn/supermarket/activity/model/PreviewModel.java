/*
 * Model with no request and no callback: requestData does nothing, and its state type is borrowed
 * from WithAttachmentModel.
 */
package asuper.yt.cn.supermarket.activity.model;

import asuper.yt.cn.supermarket.activity.mvc.Controller;
import asuper.yt.cn.supermarket.activity.mvc.ModelImpl;

import java.util.HashMap;

public class PreviewModel extends ModelImpl<WithAttachmentModel.WithAttacnmentState> {
    public PreviewModel(Controller controller) {
        super(controller);
    }

    @Override
    public void requestData(HashMap<String, Object> params) {

    }
}
