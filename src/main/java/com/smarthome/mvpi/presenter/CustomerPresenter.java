/*
 * Loads the customer list one page at a time and runs name searches, both through CustomerModel.
 * Each request carries the user token, a page size of 20 and a page number. loadData uses the page
 * set through setPage, while doSearch always asks for page 1 and adds the encoded name. Results
 * reach the view through updateLocalData.
 */
package com.smarthome.mvpi.presenter;

import android.content.Context;

import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.Customer;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.listener.DataRequestListener;
import com.smarthome.mvpi.contract.CustomerContract;
import com.smarthome.mvpi.model.CustomerModel;
import com.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：客户界面表示层
 */
public class CustomerPresenter implements CustomerContract.ICustomerPresenter {
    private CustomerContract.ICustomerView customerView;
    private CustomerModel customerModel;
    private List<ParameterValuePair> parameterValuePairList;
    /**
     * 第几页
     */
    private int page = 1;

    public CustomerPresenter(Context context, CustomerContract.ICustomerView customerView) {
        this.customerView = customerView;
        customerModel = new CustomerModel(context);
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void loadData(final int loadType) {
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("size", 20));
        parameterValuePairList.add(new ParameterValuePair("current", page));

        customerModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                // There are three outcomes: a non-empty list goes to the view, null shows the
                // load-failed toast, and an empty list leaves the view untouched.
                if (object != null && !((List<?>) object).isEmpty()) {
                    @SuppressWarnings("unchecked")
                    List<Customer> customerList = (List<Customer>) object;
                    customerView.updateLocalData(loadType, customerList);
                } else if (object == null) {
                    customerView.showErrorToast("加载失败！");
                }
            }
        });
    }

    @Override
    public void doSearch(String search) {
        parameterValuePairList = new ArrayList<>();
        parameterValuePairList.add(new ParameterValuePair("token", SystemProperty.getUserToken()));
        parameterValuePairList.add(new ParameterValuePair("size", 20));
        // Searches always start from page 1 and ignore the page field, which stays unchanged.
        parameterValuePairList.add(new ParameterValuePair("current", 1));
        parameterValuePairList.add(new ParameterValuePair("name", StringUtil.encodeUTF8(search)));

        customerModel.loadData(parameterValuePairList, new DataRequestListener() {
            @Override
            public void loadSuccess(Object object) {
                // Unlike loadData, an empty list here shows the no-match toast and a null result
                // gives no feedback; matches are passed with loadType fixed at 1.
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    List<Customer> customerList = (List<Customer>) object;
                    if (customerList.size() > 0) {
                        StringUtil.echoLogs("customer list's size is " + customerList.size());
                        customerView.updateLocalData(1, customerList);
                    } else {
                        customerView.showErrorToast("暂无匹配内容！");
                    }
                }
            }
        });
    }
}
