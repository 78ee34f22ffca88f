/*
 * Fetches the partner directory of departments and users with only the token. When both lists are
 * non-empty it sorts them, then replaces the locally stored departments and users before handing
 * both lists to the view. A null model result only shows an error toast and leaves storage
 * untouched.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.data.result.PartnerResult;
import com.smarthome.data.storage.DepartmentStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.contract.PartnerContract;
import com.smarthome.mvpi.interceptor.PartnerInterceptor;
import com.smarthome.mvpi.model.PartnerModel;
import com.smarthome.util.CompareDepartment;
import com.smarthome.util.CompareUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PartnerPresenter implements PartnerContract.IPartnerPresenter {

    private PartnerContract.IPartnerView partnerView;
    private PartnerModel partnerModel;
    private PartnerInterceptor partnerInterceptor;
    /**
     * Rebuilt on every loadData call.
     */
    private List<ParameterValuePair> parameterValuePairList;

    public PartnerPresenter(PartnerContract.IPartnerView partnerView, Context context) {
        this.partnerView = partnerView;
        this.partnerModel = new PartnerModel(context);
        this.partnerInterceptor = new PartnerInterceptor();
    }

    @Override
    public void loadData(final int loadType) {

        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        partnerModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object result) {
                if (result != null) {
                    // The model must deliver a PartnerResult here; any other non-null type throws
                    // ClassCastException.
                    PartnerResult partnerResult = (PartnerResult) result;
                    if (partnerResult != null) {
                        List<User> userList = partnerResult.getUser();
                        List<Department> departmentList = partnerResult.getDept();
                        // Sorting happens only when both lists are non-empty; if either is null or
                        // empty, neither list is sorted.
                        if (userList != null && userList.size() > 0){
                            if(departmentList != null && departmentList.size() > 0){
                                CompareDepartment<Department> cd = new CompareDepartment<>();
                                // The order comes from CompareDepartment, and the user order below
                                // from CompareUser; the sort happens in place, so storage and view
                                // see the same order.
                                Collections.sort(departmentList, cd);
                                CompareUser<User> cu = new CompareUser<>();
                                Collections.sort(userList, cu);
                            }
                        }
                        // Local storage is replaced before the view is notified, whether or not the
                        // lists were sorted.
                        DepartmentStorage.deleteDepartment();
                        UserStorage.deleteUser();
                        // The stored tables are cleared first so that rows from an earlier load do
                        // not stay beside the new ones.
                        DepartmentStorage.insertDepartment(departmentList);
                        UserStorage.insertUser(userList);
                        // The view receives the same list objects that were just stored, with
                        // loadType passed through unchanged.
                        partnerView.updateLoadData(loadType, departmentList, userList);
                    }
                } else {
                    partnerView.showErrorToast("加载失败！");
                }
            }
        });
    }
}
