/*
 * Groups the option lists for the join form's spinners, one list of key and shown-text pairs per
 * spinner, as carried inside the rating record. The getters hand back the stored lists themselves
 * and no setter exists, so the lists arrive only with the object's data. A list that the answer
 * left out stays null.
 */
package asuper.yt.cn.supermarket.entity;

import java.util.List;

/**
 * The choices of the join form's spinners (selectListData of the rating record), one list per
 * spinner.
 */
public class MerchantJoinSelectListVO {
    /**
     * Nothing in this class creates these lists, so callers must null-check them before building a
     * spinner.
     */
    private List<MerchantJoinSelectProperty> cityGradeList;
    private List<MerchantJoinSelectProperty> appearanceList;
    private List<MerchantJoinSelectProperty> shopTypeList;
    private List<MerchantJoinSelectProperty> takeawayPlatformtList;
    private List<MerchantJoinSelectProperty> cashierEquipmentList;
    private List<MerchantJoinSelectProperty> supplierList;
    private List<MerchantJoinSelectProperty> allowanceModeList;
    private List<MerchantJoinSelectProperty> sweepPaymentList;
    private List<MerchantJoinSelectProperty> onlineShoppingList;
    private List<MerchantJoinSelectProperty> lightingList;
    private List<MerchantJoinSelectProperty> ownerAgeRangeList;
    private List<MerchantJoinSelectProperty> promotionFrequencyList;
    private List<MerchantJoinSelectProperty> addedServicesList;
    private List<MerchantJoinSelectProperty> serviceAttitudeList;
    private List<MerchantJoinSelectProperty> doorHeadMaterialList;
    /**
     * relationShipList is the only public list and has no getter, so callers read the field
     * directly; like the rest, it is null when absent.
     */
    public List<MerchantJoinSelectProperty> relationShipList;

    /**
     * Each getter returns the same list instance every time, so edits made by one caller change
     * what later callers see.
     */
    public List<MerchantJoinSelectProperty> getCityGradeList() {
        return cityGradeList;
    }

    public List<MerchantJoinSelectProperty> getAppearanceList() {
        return appearanceList;
    }

    public List<MerchantJoinSelectProperty> getShopTypeList() {
        return shopTypeList;
    }

    public List<MerchantJoinSelectProperty> getTakeawayPlatformtList() {
        return takeawayPlatformtList;
    }

    public List<MerchantJoinSelectProperty> getCashierEquipmentList() {
        return cashierEquipmentList;
    }

    public List<MerchantJoinSelectProperty> getSupplierList() {
        return supplierList;
    }

    public List<MerchantJoinSelectProperty> getAllowanceModeList() {
        return allowanceModeList;
    }

    public List<MerchantJoinSelectProperty> getSweepPaymentList() {
        return sweepPaymentList;
    }

    public List<MerchantJoinSelectProperty> getOnlineShoppingList() {
        return onlineShoppingList;
    }

    public List<MerchantJoinSelectProperty> getLightingList() {
        return lightingList;
    }

    public List<MerchantJoinSelectProperty> getOwnerAgeRangeList() {
        return ownerAgeRangeList;
    }

    public List<MerchantJoinSelectProperty> getPromotionFrequencyList() {
        return promotionFrequencyList;
    }

    public List<MerchantJoinSelectProperty> getAddedServicesList() {
        return addedServicesList;
    }

    public List<MerchantJoinSelectProperty> getServiceAttitudeList() {
        return serviceAttitudeList;
    }

    public List<MerchantJoinSelectProperty> getDoorHeadMaterialList() {
        return doorHeadMaterialList;
    }
}
