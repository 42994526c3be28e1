package com.pellerio.gameisafoot;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashSet;

class GS60_MicrotransactionMgr
{
	// members
	private GS60_Applet applet;
	private StringBuffer [] queued_purchase_item_id = new StringBuffer[128];
	private int [] queued_purchase_user_int = new int[128];
	public int temp_purchase_user_int;
	private StringBuffer [] item_ids;
	private StringBuffer [] item_prices;
	private int item_total_num = 0;
	private Thread price_polling__thread = null;
	private int price_polling__msec_til_next_poll = 0;
	private int price_polling__last_known_msec = 0;
	
    // Billing stuff for Google checkout
    public static boolean gs60_billing_supported;
    public static GS60_Android_MicrotransactionMgr_BillingService gs60_billing_service;
    public static boolean purchase_attempted;
    public static int network_result_code = 0;
	
	// constructor/destructor
	public GS60_MicrotransactionMgr()
	{
	}
	// interface functions
	public void Init( GS60_Applet _applet ) 
	{
		applet = _applet;
		
		// Initialize the microtransaction service
		purchase_attempted = false;
		gs60_billing_supported = false;
		gs60_billing_service = new GS60_Android_MicrotransactionMgr_BillingService( applet );
		gs60_billing_service.setContext( GS60_Android_Main.mContext );
		
		
		// We have to figure out if the currently running version of Android has a startIntentSender method.
		// If it does, we'll use it to start up the checkout screen.  If not, we're stuck with PendingIntent.send().
	    try 
	    {
	        // The method is looked up once by reflection. If it is absent or access is refused,
	        // activeItemPurchasePage falls back to PendingIntent.send().
	        mStartIntentSender = GS60_Android_Main.gs60_android_main.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
	    } 
	    catch (SecurityException e) 
	    {
	        mStartIntentSender = null;
	    } 
	    catch (NoSuchMethodException e) 
	    {
	        mStartIntentSender = null;
	    }
		
		gs60_billing_supported = gs60_billing_service.checkBillingSupported();
		
		Load();
	}
	
	public void Release()
	{
		gs60_billing_service.unbindService();
		
		Save();
	}
	
	// Reports whether the user has disabled in app purchases in the phone's settings; never detected here.
	public boolean disabledByUser()
	{
		return false;
	}
	
	public boolean supported()
	{
		return gs60_billing_supported;
	}
	
	public void restoreTransactions()
	{
		// Without billing support, nothing is restored and purchase_attempted is left as it was.
		if ( gs60_billing_supported == true )
		{
			purchase_attempted = false;
			gs60_billing_service.restoreTransactions();
		} 	
	}
	
	/**
	 * Completion simply mirrors billing support; there is no separate status query.
	 */
	public boolean statusQueryResult_Complete()
	{
		return gs60_billing_supported;
	}
	public boolean statusQueryResult_IsItemValid( String item_id )
	{
		boolean result = false;
		
		for ( int i = 0; i < item_total_num; ++i )
		{
			if ( item_id.equalsIgnoreCase(item_ids[i].toString()) == true )
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	public String statusQueryResult_GetItemTitle( String item_id )
	{
		return "";
	}
	public String statusQueryResult_GetItemDescription( String item_id )
	{
		return "";
	}
	public String statusQueryResult_GetItemPrice( String item_id )
	{		
		for ( int i = 0; i < item_total_num; ++i )
		{
			if ( item_id.equalsIgnoreCase(item_ids[i].toString()) == true )
			{
				return item_prices[i].toString();
			}
		}
		
		return "";
	}
		
	public void purchase( String item_id, int user_int )
	{
		purchase_attempted = true;
		
		try
		{
			// The purchase is queued only if requestPurchase does not throw. The service gets the
			// lower-cased id, but the queue keeps item_id as given. Lookup compares
			// case-sensitively, so callers must pass the same form when matching.
			gs60_billing_service.requestPurchase( item_id.toLowerCase() );
			HELPER_UserIntQueue_Append( item_id, user_int );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			// On failure the menu gets callback code 3 for this item, and the user_int is not
			// queued.
			applet.menu_mgr.PROJ_Microtransaction_Callback(3,item_id,1,purchase_attempted);	
		}
	}
	
	public int getPurchaseUserInt()
	{
		return temp_purchase_user_int;
	}
	
	private void ConsiderPollingForPrices()
	{
		if ( ( price_polling__thread == null ) )
		{
			int now_time_msec = (int)SystemClock.uptimeMillis();
			int elapsed_msec = now_time_msec - price_polling__last_known_msec;
			// Uptime is truncated to int, so the difference can go negative once it wraps. A
			// negative value is treated as the 4-hour maximum so that a poll is still due. The cap
			// also keeps one long gap from pushing the countdown far below zero.
			if ( elapsed_msec < 0 ) elapsed_msec = 1000*60*60*4;
			else if ( elapsed_msec > 1000*60*60*4 ) elapsed_msec = 1000*60*60*4;
			price_polling__last_known_msec = now_time_msec;
			
			// The countdown only moves while process() is called with no poll thread running. Any
			// time spent in between is capped at 4 hours.
			price_polling__msec_til_next_poll -= elapsed_msec;
			
			if ( price_polling__msec_til_next_poll < 0 )
			{
				if ( applet.gs60_save_data_loaded == false ) 
				{		
					// NOTE: Giving the save data some time to load is a hack so it should occur...
					//       before the actual poll because the microtrans mgr process is the first...
					//       thing to happen in the main game loop.  The only reason we need to wait...
					//       for the save data is so we have a safe place to check if the game is...
					//       running the full version of non-full version.  The microtrans process...
					//       works the same on either version of the game, but we don't want to...
					//       spam the update server with extra traffic by running both versions.
					price_polling__msec_til_next_poll = 1000;
				}
				else
				{
					price_polling__thread = new Thread()
					{
						public void run()
						{						
							String app_id = applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("MT_APP_ID",null);
							boolean query_success = false;
							
							// With no MT_APP_ID configured, nothing is fetched and another try is
							// scheduled in 1 second.
							if ( app_id == null ) price_polling__msec_til_next_poll = 1000;
							else do
							{
								HttpURLConnection httpConn;
								InputStream in;
								byte [] file;
								
								try
								{
									URL url = new URL("https://www.update-server.example/cgi-bin/shared/get_microtransaction_info.php?app_id="+app_id+"&os=Android");			
			
									httpConn = (HttpURLConnection) url.openConnection();
									if ( httpConn == null ) break;
								}
								catch ( Exception e ) { break; }
								
								try
								{
									in = httpConn.getInputStream();
			
									ByteArrayOutputStream out = new ByteArrayOutputStream();
									byte [] buffer = new byte[1024];
									int nRead;
									while ( (nRead=in.read(buffer)) != -1 )
									{
										out.write( buffer, 0, nRead);
										Thread.yield();
									}
									file = out.toByteArray();

									// Parsing replaces item_total_num, item_ids and item_prices.
									// It runs under the main sync lock so readers on the game
									// thread do not see the count and the arrays out of step.
									synchronized ( GS60_Android_Main.gs60_android_main.sync )
									{
										if ( HELPER_ItemInfoSupport_ParseFromUpdateServer( file, file.length ) == true )
										{
											query_success = true;
										}
									}
								}
								catch ( Exception e ) {}
								
								try { httpConn.disconnect(); }
								catch ( Exception e ) {}
							} while(false);
									
							// The reference is cleared before the next delay is set.
							// ConsiderPollingForPrices starts a new poll only while this is null,
							// so that check is the only guard against two polls running at once.
							price_polling__thread = null;
							if ( query_success == true )
							{
								// After a successful fetch, the next poll is 4 hours away and
								// owned purchases are restored so they can be matched against the
								// new item list.
								price_polling__msec_til_next_poll = 1000*60*60*4;
								if ( applet.m_GS60_MicrotransactionMgr != null )
								{
									applet.m_GS60_MicrotransactionMgr.restoreTransactions();
								}
							}
							else
							{
								// if the service failed, we should retry more frequently until we succeed.
								price_polling__msec_til_next_poll = 1000*60*2;
							}
							
						}
					};
					price_polling__thread.start();
				}
			}
		}		
	}
	public void process()
	{
		ConsiderPollingForPrices();
	}
	
	public boolean areItemIDsEqual( String item_id_1, String item_id_2 )
	{
		if ( ( item_id_1 == null ) || ( item_id_2 == null ) ) return false;
		
		return item_id_1.equalsIgnoreCase(item_id_2);
	}
	public boolean areItemIDsAPartialMatch( String item_id_1, String item_id_2 )
	{
		if ( ( item_id_1 == null ) || ( item_id_2 == null ) ) return false;
		
		// True when item_id_2 occurs anywhere inside item_id_1, with case respected. For example,
		// "coins_100" partially matches "coins".
		return item_id_1.contains(item_id_2);
	}
	public void Load()
	{
		InputStream handle = null;
		do
		{
	    	// open file for reading
	    	try
	    	{
				handle = new BufferedInputStream( GS60_Android_Main.gs60_android_main.openFileInput("avb_transaction.sav") );
				if( handle == null ) break;
	    	}
	    	catch ( Exception e )
	    	{
	    		// no load required because no save exists
	    		handle = null;
				break;
	    	}

	    	// check version number
	    	try
	    	{
	    		int version = applet.LoadSave_ReadU8(handle);
	    		// The version byte must match the 10 written by Save. Any other value drops the
	    		// whole saved queue.
	    		if( version != 10 ) 
	    		{
	    			try { handle.close(); }
				    catch( Exception e ) { }
	    			handle = null;
	    			break;
	    		}
	    	}
	    	catch ( Exception e )
	    	{
	    		// failed to read the version byte, so treat the save as missing
	    		handle = null;
	    		break;
	    	}
		

		} while (false);
		
		// load userint queue
    	try
    	{
    		HELPER_UserIntQueue_Load(handle);
    	}
    	catch ( Exception e )
    	{
    	}
    
	    try
	    {
	    	// close file
	    	if( handle != null ) handle.close();
	
	    	// delete buffer
	    	handle = null;
	    }
	    catch( Exception e )
	    {
	    }
   	
	}
	
	public void Save()
	{
		OutputStream handle = null;
		do
		{
	    	// open file for writing
	    	try
	    	{	    		
	    		handle = new BufferedOutputStream( GS60_Android_Main.gs60_android_main.openFileOutput("avb_transaction.sav", Context.MODE_PRIVATE) );
	    	}
	    	catch ( Exception e )
	    	{
				break;
	    	}
	    	
	    	// write version number
	    	try
	    	{
	    		// This must stay 10 to match the check in Load.
	    		applet.LoadSave_Write8(handle,(byte)10);
	    	}
	    	catch ( Exception e )
	    	{
	    		handle = null;
	    	}

		} while (false);
		
		// program-specific: save userint queue 
    	try
    	{
    		HELPER_UserIntQueue_Save(handle);
    	}
    	catch ( Exception e )
    	{
    	}
    
	    try
	    {
	    	// close file
	    	if( handle != null ) handle.close();
	
	    	// delete buffer
	    	handle = null;
	    }
	    catch( Exception e )
	    {
	    }

   	
	}
	
	private boolean HELPER_ItemInfoSupport_ParseFromUpdateServer( byte [] file, int file_len )
	{		
		// Grab the number of items
		StringBuffer total_num_sb = new StringBuffer();
		applet.ServerResponseParser_ExtractStringParameter( "n", file, file_len, total_num_sb );
		// A count of -1 means the "n" field is missing or not a number. That makes the parse
		// report failure, and the poll is retried after 2 minutes.
		item_total_num = applet.ConvertStringBufferToInt( total_num_sb, -1 );
		
		// Make sure it's valid
		if ( item_total_num < 0 ) return false;
		
		// Check for zero productIDs case, which is perfectly...
		//   valid for an app who just doesn't have any...
		//   microtransactions enabled.
		if ( item_total_num > 0 )
		{
			// The arrays are replaced only when the count is positive. With zero items the lookups
			// stop at item_total_num, so the old arrays are never read.
			item_ids = new StringBuffer[item_total_num];
			item_prices = new StringBuffer[item_total_num];
		
			// Grab the productIDs
			for ( int i = 0; i < item_total_num; ++i )
			{
				item_ids[i] = new StringBuffer();
				item_prices[i] = new StringBuffer();
				applet.ServerResponseParser_ExtractStringParameter( "i"+i, file, file_len, item_ids[i] );
				applet.ServerResponseParser_ExtractStringParameter( "p"+i, file, file_len, item_prices[i] );
			}
		}
		
		return true;
	}
	
	public void HELPER_UserIntQueue_Load( InputStream handle )
	{
		try
		{
			for ( int i = 0; i < 128; ++i )
			{
				int len = applet.LoadSave_ReadS32( handle );
				// A length of 0 marks the end of the queue, matching the 0 that Save writes at the
				// first empty slot. When all 128 slots are filled, no terminator is written and
				// all 128 records are read.
				if ( len == 0 ) return;
				queued_purchase_item_id[i] = new StringBuffer();
				for ( int j = 0; j < len; ++j )
				{
					// Each character is stored as one byte, so only characters below 256 survive a
					// save and reload unchanged.
					queued_purchase_item_id[i].append( (char)applet.LoadSave_ReadU8( handle ) );
				}
				queued_purchase_user_int[i] = applet.LoadSave_ReadS32( handle );
			}
		}
		catch( Exception e )
		{
		}
	}
	public void HELPER_UserIntQueue_Save( OutputStream handle )
	{
		try
		{
			for ( int i = 0; i < 128; ++i )
			{
				if ( queued_purchase_item_id[i] == null ) 
				{
					applet.LoadSave_Write32( handle, 0 );
					return;
				}
				int len = queued_purchase_item_id[i].length();
				applet.LoadSave_Write32( handle, len );
				for ( int j = 0; j < len; ++j )
				{
					applet.LoadSave_Write8( handle, (byte)queued_purchase_item_id[i].charAt(j) );
				}
				applet.LoadSave_Write32( handle, queued_purchase_user_int[i] );
			}
		}
		catch( Exception e )
		{
		}
	}
	public void HELPER_UserIntQueue_Append( String item_id, int user_int )
	{
		// When all 128 slots are taken, the entry is dropped, but the queue is still saved.
		for ( int i = 0; i < 128; ++i )
		{
			if ( queued_purchase_item_id[i] == null ) 
			{
				queued_purchase_item_id[i] = new StringBuffer();
				for ( int j = 0; j < item_id.length(); ++j )
				{
					queued_purchase_item_id[i].append( item_id.charAt(j) );
				}
				queued_purchase_user_int[i] = user_int;
				break;
			}
		}
		// The queue is written to disk on every change so a pending purchase's user_int survives
		// the app being killed before the result arrives.
		Save();
	}	
	/**
	 * Stores the user_int of the first matching entry in temp_purchase_user_int, or 0 if none
	 * matches. The scan stops at the first empty slot, which relies on the queue being kept
	 * packed.
	 */
	public void HELPER_UserIntQueue_Lookup( String item_id, boolean remove )
	{
		temp_purchase_user_int = 0;
		for ( int i = 0; i < 128; ++i )
		{
			if ( queued_purchase_item_id[i] == null ) 
			{
				break;
			}
			else if ( item_id.contentEquals(queued_purchase_item_id[i]) == true )
			{
				temp_purchase_user_int = queued_purchase_user_int[i];
				if ( remove == true )
				{
					queued_purchase_item_id[i] = null;
					// Everything after the removed entry shifts down one slot, so empty slots stay
					// only at the end. The Save and Lookup loops both depend on that.
					for ( int j = i; j < 128-1; ++j )
					{
						queued_purchase_user_int[j] = queued_purchase_user_int[j+1];
						queued_purchase_user_int[j+1] = 0;
						queued_purchase_item_id[j] = queued_purchase_item_id[j+1];
						queued_purchase_item_id[j+1] = null;
					}
					Save();
				}
				break;
			}
		}
		
	}

	public void appendPurchaseErrorToSB( StringBuffer sb )
	{
		
	}
	
	public int getNetworkResultCode()
	{
		return network_result_code;
	}
	
	 // This is some stuff for supporting multiple Android versions with in-app purchase
    private static Method mStartIntentSender;
    /**
     * One shared argument array is reused for every reflective call, so those calls must not
     * overlap.
     */
    private static Object[] mStartIntentSenderArgs = new Object[5];
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
        IntentSender.class, Intent.class, int.class, int.class, int.class
    };
	public static void activeItemPurchasePage( PendingIntent pendingIntent, Intent purchaseIntent )
	{
		if ( mStartIntentSender != null )
		{
			try
	        {
	            mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
	            mStartIntentSenderArgs[1] = purchaseIntent;
	            // These are the flagsMask, flagsValues and extraFlags arguments of
	            // startIntentSender. All are 0, so the intent's flags are left as they are.
	            mStartIntentSenderArgs[2] = Integer.valueOf(0);
	            mStartIntentSenderArgs[3] = Integer.valueOf(0);
	            mStartIntentSenderArgs[4] = Integer.valueOf(0);
	            // Exceptions from the reflective call are swallowed, so a failed launch is silent
	            // here.
	            mStartIntentSender.invoke(GS60_Android_Main.gs60_android_main, mStartIntentSenderArgs);
	        }
	        catch (Exception e)
	        {
	            // Do nothing.
	        }
		}
		else
		{
			try 
			{
                pendingIntent.send( GS60_Android_Main.gs60_android_main, 0, purchaseIntent);
            } 
			catch (PendingIntent.CanceledException e) 
			{
            }
		}
	}

	// Decls for the purchase/restore/fetch nonce system, which we...
	//   use to guard against re-delivery and...
	//   server spoofing.
	private static HashSet< Long > sKnownNonces = new HashSet< Long >(); 
    private static final SecureRandom sRand = new SecureRandom();
    /**
     * Each nonce stays in the known set until removeNonce is called with it. isNonceKnown is true
     * only for values made here and not yet removed.
     */
    public static long generateNonce() 
    {
        long nonce = sRand.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }
    public static void removeNonce(long nonce) 
    {
        sKnownNonces.remove(nonce);
    }
    public static boolean isNonceKnown(long nonce) 
    {
        return sKnownNonces.contains(nonce);
    }    
}
