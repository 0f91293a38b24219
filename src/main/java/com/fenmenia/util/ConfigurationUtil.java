/*
 * Reads on/off switches from string resources, matching "On" without regard to case, and decides
 * from them whether the network may be used.
 */
package com.fenmenia.util;

import android.content.Context;

import com.fenmenia.R;

public class ConfigurationUtil {
  
  public static boolean isDebugMode(Context mContext)
  {
    return mContext.getResources().getString(R.string.Debug).equalsIgnoreCase("On");
  }
  
  public static boolean isDemoMode(Context mContext)
  {
    return mContext.getResources().getString(R.string.Demo).equalsIgnoreCase("On");
  }
  
  /**
   * Demo mode is tested first and always reports no network, even when debug mode is on. Debug
   * mode alone reports a network without asking RDOUtils.
   */
  public static boolean isNetworkAvalaible(Context mContext)
  { 
    Boolean Granted = false;

    if (isDemoMode(mContext))
      Granted = false;
    else
      if (isDebugMode(mContext) )
        Granted = true;
      else
        Granted = RDOUtils.isNetworkAvailable(mContext);
    
    return Granted;
  }
  
  public enum  fenmeniaMsgType {bmtSimpleLink, bmtSMS, mbtMail, bmtTwitter, bmtFacebook, bmtLinkedin, bmtEncaissement};

}
