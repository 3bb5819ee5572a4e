/*
 * Holds the WSDL address and XML namespace for a generic-request SOAP web service on the NK host.
 */
package com.valritia.productions.gardenworld.maap.config;

/**
 * NK web服务接口
 *
 */
public class NKWebServiceConifg {
	public static final String URL = Constants.NKHOST+"/services/GenericRequestWebService?wsdl";
	public static final String NAMESPACE = "http://webservices.nk.gardenworld.productions.valritia.com/";
}
