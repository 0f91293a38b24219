/*
 * Holds the current user's account profile and loads it from the CheckAccountAuto web service.
 * checkAccount starts a worker thread that runs doCheckAccount, which builds the request from the
 * device id, SIM serial and mobile, parses the JSON reply into the fields and then hands a message
 * to MyHandler. The handler records the error text, or pushes the returned credentials and
 * language into RDOWSUtils, and sets the volatile initialized flag that waitForInitialization
 * spins on. Callers that need the data call Reload, or checkAccount followed by
 * waitForInitialization, before reading the getters.
 */
package com.fenmenia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FenmeniaProfil {

  /**
   * Bit flags for cguProfil: 1 is tested by needPrivacyValidation and 2 by needCGUValidation, so a
   * value of 3 sets both.
   */
  public static final int NeedCGU_PRIVACY      = 1;
  // cgu-needed user
  public static final int NeedCGU_CGU          = 2;

  // user profil
  public static final int Profil_UNKNOWN       = 0;
  /**
   * Profile levels are single bits (1, 2, 4, 8), so userProfil can carry several at once;
   * Profil_UNKNOWN is the absence of all of them.
   */
  public static final int Profil_IDENTIFIED    = 1;
  public static final int Profil_REGISTRED     = Profil_IDENTIFIED  << 1;
  public static final int Profil_PREMIUM       = Profil_REGISTRED   << 1;
  public static final int Profil_BUXEEDEALS    = Profil_PREMIUM     << 1;
  
  /**
   * Message what codes handled by MyHandler.
   */
  public static final int MSG_ERROR            = -10;
  public static final int MSG_CHECK_ACCOUNT    = 30;
  
  
  /**
   * Holds the profile only through a WeakReference, so the handler does not keep it reachable.
   * Once the profile has been collected, messages are dropped and initialized is not set.
   */
  private static class MyHandler extends Handler {
    private final WeakReference<FenmeniaProfil> mProfil; 

    public MyHandler(FenmeniaProfil profil) {
      mProfil= new WeakReference<FenmeniaProfil>(profil); 
    }

    @Override
    public void handleMessage(Message msg) 
    {
      final FenmeniaProfil profil = mProfil.get();
      if (profil != null)
      {
        // Both known codes and any other what value end with initialized set to true, so a waiting
        // thread is released whatever the outcome.
        switch (msg.what)
        {
          case MSG_ERROR:
            profil.lastError = (String) msg.obj;
            break;

          case FenmeniaProfil.MSG_CHECK_ACCOUNT:
            profil.lastError = "";
            
            // Copies the credentials and language just parsed by doCheckAccount into the static
            // setters of RDOWSUtils.
            RDOWSUtils.setTerminalSerial(profil.getTerminalSerial());
            RDOWSUtils.setTerminalPwd(profil.getTerminalPwd());
            RDOWSUtils.setCustomerLogin(profil.getUserLogin());
            RDOWSUtils.setUserPwd(profil.getUserPwd());
            RDOWSUtils.setWS_Mobile(profil.getMobile());
            RDOWSUtils.setWS_Language(profil.getLangID());

            break;

          default:
            break;
        }
        profil.initialized = true;
        super.handleMessage(msg);
      }
    }
  }
  
  /**
   * The no-argument Handler constructor binds to the Looper of the constructing thread, so a
   * FenmeniaProfil must be created on a thread that has one.
   */
  private final MyHandler      mHandler = new MyHandler(this);
  private Context              context;
  
  // profil pieces
  private volatile boolean initialized;
  /**
   * Bit set of NeedCGU_* flags, parsed by setCguProfil.
   */
  private int      cguProfil;
  private int      needSMS;
  private String   entId;
  private String   firstName;
  private String   lastName;
  private String   mobile;
  private String   sexId;
  private String   birthDate;
  private String   famSitId;
  private String   childs;
  private String   workId;
  private String   langID;
  private String   countryId;
  private String   zipCode;
  private String   eMail;
  private String   parrain;
  private String   terminalSerial;
  private String   terminalPwd;
  private String   userLogin;
  /**
   * Filled by doCheckAccount with a ";" put in front of the returned value.
   */
  private String   userPwd;
  /**
   * Bit set of Profil_* flags, read by the is...User tests and decodeUserProfil.
   */
  private int      userProfil;
  private String   menu;
  private String   qRCode;
  private String   ticks;
  private String   minTicks;
  private String   balance;
  private String   futureBalance;
  private String   coupons;
  private String   availableCoupons;
  private String   friends;
  private String   activeFriends;
  private String   imei;
  private String   sim;
  /**
   * Empty after a successful check; otherwise it holds the service's error text, the
   * network-unavailable message or an exception message.
   */
  private String   lastError;
  private String   sms;

  /**
   * Reads the device id and SIM serial, then loads the stored user configuration and takes the
   * mobile from it through setMobile. No service call is made until checkAccount or Reload runs.
   * langID starts at 90000 until a reply replaces it.
   */
  public FenmeniaProfil(Context _context) 
  {
    context     = _context;

    imei   = PhoneUtil.getDeviceId(context);
    sim    = PhoneUtil.getSimSerialNumber(context);

    RDOWSUtils.ReadUserConfiguration(context);
    // setMobile dereferences its argument, so a null mobile from RDOWSUtils throws
    // NullPointerException here.
    setMobile(RDOWSUtils.getWS_Mobile());
    lastError   = "";
    langID      = "90000";
    initialized = false;
    ConfigurationUtil.isDebugMode(_context);
  }

  /**
   * Clears the flag before starting the check, so a previous true value cannot end the wait early,
   * then blocks until the check completes. With no network, checkAccount sets the flag at once,
   * and this returns immediately with the network message in lastError.
   */
  public void Reload()
  {
    initialized = false;
    checkAccount();
    waitForInitialization();
  }

  /**
   * Busy-waits, with no timeout, keeping the calling thread running until the worker thread, the
   * handler or checkAccount sets initialized. The field is volatile so that the write from the
   * worker thread becomes visible to this loop.
   */
  public void waitForInitialization() 
  {
    while (!initialized)
      ;
  }

  public String getEntId() {
    return entId;
  }
  public void setEntId(String entId) {
    this.entId = entId;
  }
  public String getFirstName() {
    return firstName;
  }
  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }
  
  public String getSMS() {
    return sms;
  }
  public void setSMS(String Sms) {
    sms = Sms;
  }

  public String getLastName() {
    return lastName;
  }
  public void setLastName(String lastName) {
    this.lastName = lastName;
  }
  public String getMobile() {
    return mobile;
  }
  /**
   * '+' becomes a space, and trim removes it when it leads; for example, "+331234" gives "331234".
   * A '+' inside the number stays as an inner space.
   */
  public void setMobile(String mobile) {
    this.mobile = mobile.replace('+', ' ').trim();
  }
  public String getSexId() {
    return sexId;
  }
  public void setSexId(String sexId) {
    this.sexId = sexId;
  }
  public String getBirthDate() {
    return birthDate;
  }
  public void setBirthDate(String _birthDate) {
    birthDate = _birthDate;
  }
  public String getFamSitId() {
    return famSitId;
  }
  public void setFamSitId(String famSitId) {
    this.famSitId = famSitId;
  }
  public String getChilds() {
    return childs;
  }
  public void setChilds(String childs) {
    this.childs = childs;
  }
  public String getWorkId() {
    return workId;
  }
  public void setWorkId(String workId) {
    this.workId = workId;
  }
  public String getLangID() {
    return langID;
  }
  public void setLangID(String langID) {
    this.langID = langID;
  }
  public String getCountryId() {
    return countryId;
  }
  public void setCountryId(String countryId) {
    this.countryId = countryId;
  }
  public String getZipCode() {
    return zipCode;
  }
  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }
  public String geteMail() {
    return eMail;
  }
  public void seteMail(String eMail) {
    this.eMail = eMail;
  }
  public int getCguProfil() {
    return cguProfil;
  }
  /**
   * An empty string counts as 0, and a non-numeric value throws NumberFormatException. For
   * example, "3" sets both NeedCGU flags.
   */
  public void setCguProfil(String cguProfil) {
    this.cguProfil = Integer.parseInt(cguProfil.equalsIgnoreCase("") ?  "0" : cguProfil);
  }
  public void setCguProfil(int cguProfil) {
    this.cguProfil = cguProfil;
  }
  public int getNeedSMS() {
    return needSMS;
  }
  /**
   * Same parsing as setCguProfil; only a result of exactly 1 makes needSMSValidation true.
   */
  public void setNeedSMS(String needSMS) {
    this.needSMS = Integer.parseInt(needSMS.equalsIgnoreCase("") ?  "0" : needSMS);
  }
  public void setNeedSMS(int needSMS) {
    this.needSMS = needSMS;
  }

  public String getParrain() {
    return parrain;
  }
  public void setParrain(String _parrain) {
    parrain = _parrain;
  }
  public String getTerminalSerial() {
    return terminalSerial;
  }
  public void setTerminalSerial(String _terminalSerial) {
    terminalSerial = _terminalSerial;
  }
  public String getTerminalPwd() {
    return terminalPwd;
  }
  public void setTerminalPwd(String _terminalPwd) {
    terminalPwd = _terminalPwd;
  }
  public String getUserLogin() {
    return userLogin;
  }
  public void setUserLogin(String _userLogin) {
    userLogin = _userLogin;
  }
  public String getUserPwd() {
    return userPwd;
  }
  public void setUserPwd(String userPwd) {
    this.userPwd = userPwd;
  }
  public int getUserProfil() {
    return userProfil;
  }
  /**
   * Same parsing as setCguProfil; for example, "6" sets both the registered and premium bits.
   */
  public void setUserProfil(String userProfil) {
    this.userProfil = Integer.parseInt(userProfil.equalsIgnoreCase("") ?  "0" : userProfil);
  }
  public void setUserProfil(int userProfil) {
    this.userProfil = userProfil;
  }
  public String getMenu() {
    return menu;
  }
  public void setMenu(String menu) {
    this.menu = menu;
  }
  public String getQRCode() {
    return qRCode;
  }
  public void setQRCode(String _qRCode) {
    qRCode = _qRCode;
  }
  public String getTicks() {
    return ticks;
  }
  public void setTicks(String ticks) {
    this.ticks = ticks;
  }
  public String getMinTicks() {
    return minTicks;
  }
  public void setMinTicks(String minTicks) {
    this.minTicks = minTicks;
  }
  public String getBalance() {
    return balance;
  }
  public void setBalance(String balance) {
    this.balance = balance;
  }
  public String getFutureBalance() {
    return futureBalance;
  }
  public void setFutureBalance(String futureBalance) {
    this.futureBalance = futureBalance;
  }
  public String getCoupons() {
    return coupons;
  }
  public void setCoupons(String coupons) {
    this.coupons = coupons;
  }
  public String getAvailableCoupons() {
    return availableCoupons;
  }
  public void setAvailableCoupons(String availableCoupons) {
    this.availableCoupons = availableCoupons;
  }
  public String getFriends() {
    return friends;
  }
  public void setFriends(String friends) {
    this.friends = friends;
  }
  public String getActiveFriends() {
    return activeFriends;
  }
  public void setActiveFriends(String activeFriends) {
    this.activeFriends = activeFriends;
  }
  public String getImei() {
    return imei;
  }
  public void setImei(String imei) {
    this.imei = imei;
  }
  public String getSim() {
    return sim;
  }
  public void setSim(String sim) {
    this.sim = sim;
  }
  public String getLastError() {
    return lastError;
  }
  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Returns the highest single level whose bit is set, testing premium first. For example,
   * userProfil 6 (2|4) gives Profil_PREMIUM, 1 gives Profil_IDENTIFIED, and 8 (only
   * Profil_BUXEEDEALS) gives Profil_UNKNOWN.
   */
  public int decodeUserProfil()
  {
    return isPremiumUser()    ?  FenmeniaProfil.Profil_PREMIUM : 
           isRegistredUser()  ?  FenmeniaProfil.Profil_REGISTRED :
           isIdentifiedUser() ?  FenmeniaProfil.Profil_IDENTIFIED :
                                 FenmeniaProfil.Profil_UNKNOWN;
  }

  /**
   * Expects birthDate as yyyyMMdd and returns dd/MM/yyyy; for example, "19851203" gives
   * "03/12/1985". Fewer than eight characters throws StringIndexOutOfBoundsException.
   */
  public String decodeBirthDate()
  {
    return birthDate.substring(6, 8) + "/" + birthDate.substring(4, 6) + "/" + birthDate.substring(0, 4);
  }

  /**
   * Returns true whatever userProfil holds.
   */
  public boolean isUnknownUser()    {return true;}
  public boolean isIdentifiedUser() {return ((userProfil & Profil_IDENTIFIED) == Profil_IDENTIFIED);}
  public boolean isRegistredUser()  {return ((userProfil & Profil_REGISTRED) == Profil_REGISTRED);}
  public boolean isPremiumUser()    {return ((userProfil & Profil_PREMIUM) == Profil_PREMIUM);}
  public boolean isFenmeniaDealsUser() {return ((userProfil & Profil_BUXEEDEALS) == Profil_BUXEEDEALS);}

  public boolean needPrivacyValidation() {return ((cguProfil & NeedCGU_PRIVACY) == NeedCGU_PRIVACY);}
  public boolean needCGUValidation() {return ((cguProfil & NeedCGU_CGU) == NeedCGU_CGU);}

  /**
   * Only an exact value of 1 counts; any other value, 2 included, does not.
   */
  public boolean needSMSValidation() {return (needSMS == 1 ? true : false);}

  /**
   * Without a network it skips the service call, leaves the profile fields as they are and
   * releases waiting threads at once. Otherwise it clears the flag and runs doCheckAccount on a
   * new thread, so this method returns immediately; the thread sets the flag again after
   * doCheckAccount returns.
   */
  public void checkAccount() {
    
    if (!RDOUtils.isNetworkAvailable(context))
    {
      lastError = RDOUtils.getSystemNetworkUnvalaibleMsg();
      initialized = true;
    }
    else
    {
      lastError = "";
      initialized = false;
      new Thread() {
        public void run() {
          doCheckAccount();
          initialized = true;
        }
      }.start();
    }

  }

  /**
   * Runs on the worker thread started by checkAccount. Success, a service error and any exception
   * all end by dispatching a message to mHandler.
   */
  public void doCheckAccount() {
    Message msg;
    String  MsgData;
    
    try
    {
      // The URL path segments are the encoded imei, then ";" plus the SIM serial (the ";" encodes
      // as %3B), then the mobile, then a fixed 0. The one-argument URLEncoder.encode uses the
      // platform default charset. A null imei or mobile throws here and is reported through the
      // catch.
      String Service = RDOWSUtils.WSGetUnsecuredUrl("CheckAccountAuto") +
               URLEncoder.encode(imei) + 
               "/" + URLEncoder.encode(";" + sim) + 
               "/" + URLEncoder.encode(mobile) + 
               "/" + "0";
      
      String Results  = RDOWSUtils.WSCall(Service);
      
      JSONObject json = new JSONObject(Results);
      // optString returns an empty string for a missing key, so a reply without Ok takes the error
      // branch. A missing result array or an unparsable reply throws instead.
      if (json
        .getJSONArray("result")
        .getJSONObject(0)
        .optString("Ok")
        .equalsIgnoreCase("1"))
      {
        // Fields are overwritten one by one. If a later step throws, such as setCguProfil on a
        // non-numeric NeedCGU, the earlier fields keep their new values and the catch reports the
        // exception.
        MsgData     = json.getJSONArray("result").getJSONObject(0).optString("ResultMsg");

        entId       = json.getJSONArray("result").getJSONObject(0).optString("EntId");
        firstName   = json.getJSONArray("result").getJSONObject(0).optString("FirstName");
        lastName    = json.getJSONArray("result").getJSONObject(0).optString("LastName");
        // Assigned directly rather than through setMobile, so a '+' in the reply is kept.
        mobile      = json.getJSONArray("result").getJSONObject(0).optString("Mobile");
        sexId       = json.getJSONArray("result").getJSONObject(0).optString("SexId");
        birthDate   = json.getJSONArray("result").getJSONObject(0).optString("DOB");
        famSitId    = json.getJSONArray("result").getJSONObject(0).optString("FamSitId");
        childs      = json.getJSONArray("result").getJSONObject(0).optString("Childs");
        workId      = json.getJSONArray("result").getJSONObject(0).optString("WorkId");
        langID      = json.getJSONArray("result").getJSONObject(0).optString("LangId");
        countryId   = json.getJSONArray("result").getJSONObject(0).optString("CountryId");
        zipCode     = json.getJSONArray("result").getJSONObject(0).optString("ZIPCode");
        eMail       = json.getJSONArray("result").getJSONObject(0).optString("EMail");
        setCguProfil(json.getJSONArray("result").getJSONObject(0).optString("NeedCGU"));
        setNeedSMS(json.getJSONArray("result").getJSONObject(0).optString("NeedSMS"));
        parrain     = json.getJSONArray("result").getJSONObject(0).optString("Parrain");
        terminalSerial     = json.getJSONArray("result").getJSONObject(0).optString("TS");
        terminalPwd     = json.getJSONArray("result").getJSONObject(0).optString("TP");
        userLogin     = json.getJSONArray("result").getJSONObject(0).optString("UL");
        // A ";" is put in front of the returned password before it is stored and later copied to
        // RDOWSUtils by the handler.
        userPwd     =  ";" + json.getJSONArray("result").getJSONObject(0).optString("UP");
        setUserProfil(json.getJSONArray("result").getJSONObject(0).optString("Options"));
        menu     = json.getJSONArray("result").getJSONObject(0).optString("Menu");
        qRCode     = json.getJSONArray("result").getJSONObject(0).optString("QRCode");
        ticks     = json.getJSONArray("result").getJSONObject(0).optString("Ticks");
        minTicks     = json.getJSONArray("result").getJSONObject(0).optString("MinTicks");
        balance     = json.getJSONArray("result").getJSONObject(0).optString("Balance");
        futureBalance     = json.getJSONArray("result").getJSONObject(0).optString("FutureBalance");
        coupons     = json.getJSONArray("result").getJSONObject(0).optString("Coupons");
        availableCoupons     = json.getJSONArray("result").getJSONObject(0).optString("AvailableCoupons");
        friends     = json.getJSONArray("result").getJSONObject(0).optString("Friends");
        activeFriends     = json.getJSONArray("result").getJSONObject(0).optString("ActiveFriends");
        sms     = json.getJSONArray("result").getJSONObject(0).optString("SMS");

        // The language is pushed to RDOWSUtils here, and again by the handler on
        // MSG_CHECK_ACCOUNT.
        RDOWSUtils.setWS_Language(langID);

        msg = mHandler.obtainMessage(MSG_CHECK_ACCOUNT, MsgData);
      }
      else
      {
        MsgData     = json.getJSONArray("result").getJSONObject(0).optString("ResultError");
        
        msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
      }
      
      // dispatchMessage calls handleMessage directly on this worker thread instead of queueing the
      // message on the Looper.
      mHandler.dispatchMessage(msg); // here, so that the profile is set before initialized
    } 
    catch (Exception e) 
    {
      // String.valueOf turns a null exception message into the text "null", so this path never
      // sets lastError to null.
      MsgData = String.valueOf(e.getMessage());
      System.out.println("ERROR : "+e.getMessage() + " - " +MsgData);
      msg = mHandler.obtainMessage(MSG_ERROR, MsgData);
      mHandler.dispatchMessage(msg);
    }

  }
  
}
