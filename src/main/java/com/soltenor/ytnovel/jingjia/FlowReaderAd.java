package com.soltenor.ytnovel.jingjia;

/**
 * 信息流广告 on the reading-side pages (FlowReaderAdManager): FlowAd with its own slots, switched by
 * the "gdtFlowReader"/"bdFlowReader"/"ttFlowReader" config the reader ads use.
 */
public class FlowReaderAd extends FlowAd {

    @Override
    protected String getConfigName() {
        return "FlowReader";
    }

    @Override
    protected String getAdType() {
        return "READER_FLOW";
    }

    @Override
    protected String getGdtPosId() {
        return "GDT_FLOW_READER_POS_ID";
    }

    @Override
    protected String getBdPlaceId() {
        return "BD_FLOW_READER_AD_PLACE_ID";
    }

    @Override
    protected String getTtCodeId() {
        return "TT_FLOW_READER_CODE_ID";
    }
}
