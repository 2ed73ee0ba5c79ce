/*
 * Constants of the page step configuration entity (hrec_pagestepconfig), shared by the services
 * that implement this interface. Its filters (configtype, sourcetype, enable, status) are written
 * in place by those services, so nothing is declared here yet.
 */
package kd.hdtc.hrec.common.constants.bizentity;

/**
 * @description 前端页面分列配置常量
 */
public interface PageStepConfigConstants {
}
