package com.lanrevo.nestletv.util;

/**
 * 
 * Constants values class
 */

public class Constants {
	
	/**
	 * Key for the MMM middleware end point.
	 */
	public static String MMM_API_KEY = "YOUR_MMM_API_KEY";
	
	/**
	 * Channels used to content notifications by MMM.
	 */
	public static int MMM_DEEPLINKING_CHANNEL = 1;

	/**
	 * Lottusse tag for structured content: websevices
	 */
	public static String WEBSERVICES = "webservices";
	/**
	 * Keys inside the "webservices" structured content. Each value is a JSON array string that
	 * Utils parses.
	 */
	public static String CHANNEL = "channels";
	public static String DOWNLOAD = "download";
	
	/**
	 * Tracking ids for the local and global trackers.
	 */
	public static String GA_LOCAL_ID = "YOUR_GA_LOCAL_ID";
	
	public static String GA_GLOBAL_ID = "YOUR_GA_GLOBAL_ID";

	// Tiempo entre cada despachado de informacion a Analytics
	public static int GAN_DISPATCH_INTERVAL_MINUTES = 30; // minutos
	
	// Constante que establece el tipo de evento para la ejecucion de la aplicacion
	public static String kGAN_Event_AppFlow = "ExecutionFlow";
	/**
	 * Actions sent under the kGAN_Event_AppFlow category.
	 */
	public static String kGAN_Event_AppFlow_Launch = "Launch";
    public static String kGAN_Event_AppFlow_Terminate = "Terminate";
    public static String kGAN_Event_AppFlow_Background = "ToBackground";
    public static String kGAN_Event_AppFlow_Foreground = "ToForeground";

    // Constantes que establecen los valores para cada pantalla sobre la aplicacion
	public static String kGAN_View_MainChannel = "Main Channel";
	/**
	 * Event actions for the main channel screen and the one after it.
	 */
	public static String kGAN_Event_MainChannel_Select_channel = "select channel";

	public static String kGAN_Event_MainChannel_Select_app = "Select app";
	public static String kGAN_View_ContentChannel = "Content Channel";
}
