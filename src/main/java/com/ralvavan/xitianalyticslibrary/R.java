package com.ralvavan.xitianalyticslibrary;

public final class R {
	public final static class string {
		
	    public static final int xiti_analytics_default_siteid = 0x7f090344;

	    public static final int xiti_analytics_default_subdomain = 0x7f090345;

	    public static final int xiti_analytics_default_subsiteid = 0x7f090346;
	    
	    public static final int app_name = 0x7f090198;
	}
	
	public final static class array {
		
	    public static final int analytics_dispatcher_classes = 0x7f0b0007;
	}

}
