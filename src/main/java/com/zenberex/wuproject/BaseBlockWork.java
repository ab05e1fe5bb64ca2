/*
 * Base holding the PageWork that block builders write against.
 */
package com.zenberex.wuproject;

public class BaseBlockWork {
	protected PageWork m_pageWork=null;
	
	public BaseBlockWork(PageWork pageWork){
		m_pageWork=pageWork;
	}
}
