/*
 * App config exposed through getters only: home banner image and action, a contract guide, a
 * force-update flag, and update prompt data. The update data is the build version, alert title and
 * alert action.
 */
package com.mirelin.common.models;

/**
 * App配置：首页banner、合同引导、升级提示
 */
public class ConfigModel {
    private String homeBannerAction;
    private String homeBannerImage;
    private boolean forceUpdate;
    private ContractGuide contractGuide;
    private int updateBuildVersion;
    private String updateAlertTitle;
    private String updateAlertAction;

    public String getHomeBannerAction() {
        return homeBannerAction;
    }

    public String getHomeBannerImage() {
        return homeBannerImage;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public ContractGuide getContractGuide() {
        return contractGuide;
    }

    public int getUpdateBuildVersion() {
        return updateBuildVersion;
    }

    public String getUpdateAlertTitle() {
        return updateAlertTitle;
    }

    public String getUpdateAlertAction() {
        return updateAlertAction;
    }
}
