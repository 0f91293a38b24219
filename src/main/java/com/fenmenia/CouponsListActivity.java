/*
 * Shows coupon screens that can be opened in four modes: categories, "my coupons", the coupons of
 * one category, and all coupons. The mode comes from the "mode" extra and is read in onCreate. In
 * the category and my-coupons modes, a worker thread calls a web service, parses the JSON into
 * FenmeniaDEALSListItem and FenmeniaDEALSItem lists, and posts a message to mHandler, which builds
 * the list on the UI thread. In the category mode, tapping an entry starts this same activity
 * again in another mode and passes the downloaded items along, so the child screen filters them
 * without a new request. The counter in cptMyCoupons is carried in the "Coupons" extra, adjusted
 * in onActivityResult after a coupon detail screen, and returned to the caller in onBackPressed.
 */
package com.fenmenia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmenia.util.BitmapUtil;
import com.fenmenia.util.DialogUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.RDOUtils;
import com.fenmenia.util.RDOWSUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The handler is an anonymous inner class that holds the activity, which is what this lint
 * suppression covers.
 */
@SuppressLint("HandlerLeak")
public class CouponsListActivity extends BaseClientActivity {
 /**
  * Static reference to the most recently created instance. It is used for toasts, the coupon
  * detail intent and resource decoding.
  */
 public static Context context; 
 private ProgressDialog mProgressDialog;

 /**
  * Code typed in the location dialog. When it is not blank, DoGetCoupons switches the request type
  * and appends the code to the URL.
  */
 private String searchCP;
 /**
  * One of the MODE_* constants. It is read from the launching intent and decides how onCreate,
  * DoOnClick, onResume, onBackPressed and onActivityResult behave.
  */
 private int mode;
 
 /**
  * Coupon count kept as text because it is shown directly in a menu entry. It is static, so every
  * instance of this activity in the back stack shares it. Children receive it through the
  * "Coupons" extra.
  */
 private static String cptMyCoupons;
 
 /**
  * MODE_COUPONS_CLIENT, MODE_ITEM and MODE_ALL_CAT are also used as request codes when a child of
  * this activity is started. MODE_DISP never is.
  */
 public static final int MODE_DISP = 10; //Page des catégories Buxeedeals
 public static final int MODE_COUPONS_CLIENT = 15; //Page "Mes coupons"
 public static final int MODE_ITEM = 20; //Page liste des items 
 
 public static final int MODE_ALL_CAT = 30; //Page liste des items (depuis page des catégories)
 /**
  * Has the same value as MODE_DISP and MSG_INFO_DISP. onActivityResult handles only this request
  * code, so results for the 15, 20 and 30 request codes are ignored.
  */
 public static final int REQUEST_COUPON_DETAIL = 10; //Lancement page du détail du coupon
 
 /**
  * Every coupon from the last GetItemsList call. In the item modes it is replaced by the list
  * passed in the "mItems" extra.
  */
 private ArrayList<FenmeniaDEALSItem> fenmeniaDEALSItemsList;
 /**
  * One entry per "Displays" element, in server order. buildDisplaysList turns these into menu
  * rows.
  */
 private ArrayList<FenmeniaDEALSListItem> fenmeniaDEALS_Categories;
 /**
  * Operations from the last GetOperationsList call, used only by buildMyCouponsList.
  */
 private ArrayList<FenmeniaDEALSItem> myFenmeniaDEALSItemsList;

 //Message reçu pour la construction de la liste des catégories de coupons
 public static final int MSG_INFO_DISP = 10;
 
 //Message reçu pour la construction de la liste de mes coupons
 public static final int MSG_INFO_COUPONS_CLIENT = 15;
 
 //Message reçu suite à une erreur d'exécution
 public static final int MSG_ERROR = 20;
 /**
  * The menu entry last tapped in category mode. Its data is null for the "my coupons" row, or a
  * FenmeniaDEALSListItem.
  */
 private MenuListItem currentItem;
 /**
  * One row per display, in the same order as fenmeniaDEALS_Categories. Column 0 holds the display
  * Id and column 1 counts the items whose DisId matches it. It stays null until DoGetCoupons has
  * run once.
  */
 private int[][] displaysCpt;
 
 /**
  * Adapter for the coupon modes. A new one replaces it on every build.
  */
 CouponAdapter dataAdapter = null;
 
 /**
  * DoOnClick switches on this value to choose which child screen to start for a tapped category
  * row.
  */
 private enum FenmeniaDEALSListItemType { bdliOneCat, bdliAllCat, bdliMy}; 
 
 /**
  * A category row built from one "Displays" JSON object. Its Id is the display id that items
  * reference through their DisId. The row for all categories reuses this class with empty strings,
  * and only its type and bitmap matter.
  */
 public class FenmeniaDEALSListItem
 {
  private String Name;
  private String Id;
  private String LogoId;
  private String GrpId;
  private String FamId;

  private String typeID;
  private String subTypeID;
  private String color;
  private Bitmap bitmap;
  private FenmeniaDEALSListItemType fenmeniaDEALSListItemType;
  
  /**
   * Stores the values as given, with no parsing. The bitmap is decoded by the caller beforehand.
   */
  public FenmeniaDEALSListItem(String name,
          String id,
          String logoId,
          String grpId,
          String famId,
          String _typeID,
          String _subTypeID,
          String _color,
          Bitmap _bitmap,
          FenmeniaDEALSListItemType _fenmeniaDEALSListItemType){

  this.Name = name;
  this.Id = id;
  this.LogoId = logoId;
  this.GrpId = grpId;
  this.FamId = famId;
  this.typeID = _typeID;
  this.subTypeID = _subTypeID;
  this.color = _color;
  this.bitmap = _bitmap;
  this.fenmeniaDEALSListItemType = _fenmeniaDEALSListItemType;
  }

  public FenmeniaDEALSListItemType getType()
  {
   return fenmeniaDEALSListItemType;
  }

  
/**
 * @return the name
 */
  public String getName() {
     return Name;
  }

/**
 * @return the id
 */
  public String getId() {
     return Id;
  }
  
  /**
 * @return the logoId
 */
  public String getLogoId() {
     return LogoId;
  }  
  
/**
 * @return the grpId
 */
  public String getGrpId() {
     return GrpId;
  }

/**
 * @return the famId
 */
  public String getFamId() {
     return FamId;
  }


/**
 * @return the typeId
 */
 public String getTypeID() {
    return typeID;
 }
 
/**
* @return the subTypeId
*/
public String getSubTypeID() {
   return subTypeID;
}
 
/**
 * @return the color
 */
 public String getColor() {
    return color;
 }
 
/**
 * @return the bitmap
 */
 public Bitmap getBitmap() {
    return bitmap;
 }
  
  
 }

 //Item de la liste de coupon 
 public static class FenmeniaDEALSItem implements Parcelable
 {
  private String Name;
  private String ShortName;
  private String Id;
  private String Logo;
  private String LogoId;
  private String GrpId;
  private String FamId;
  private String DisId;
  private String Price;
  private String Stock;
  private String Description;
  private String ShortDescription;
  private String Nouveau;
  private String Promo;
  private String Affiche;
  private String Type;

  private String color;
  private String typeID;
  private String subTypeID;

  private String EAN;
  private String Code;
  private String Cost;

  private String PTax;
  private String STax;
  private String Provider;
  private String ProvZip;
  private String ProvCity;
  private String ProvLat;
  private String ProvLon;
  private String ProvAddr;
  private String ProvLogo;
  private String ProvTel;
  private String ProvMobile;
  private String ProvMail;
  private String Expiry;

  private String Status;
  private String Date;
  private String Time;
  private String Amount;
  private String TRN_Id;
  private String Serial;
  private String itemType;
  private String Comments;
  
  
  /**
   * Takes all 43 strings in the same order used by writeToParcel. DoGetCoupons fills the last
   * eight (status through comments) with fixed literal texts. DoGetMyCoupons fills stock, typeID
   * and subTypeID that way instead.
   */
  public FenmeniaDEALSItem(String name,
          String shortName,
          String id,
          String logo,
          String logoId,
          String grpId,
          String famId,
          String disId,
          String price,
          String stock,
          String description,
          String shortDescription,
          String nouveau,
          String promo,
          String affiche,
          String type,
          String _color,
          String _typeID,
          String _subTypeID,          
          String eAN,
          String code,
          String cost,
          String pTax,
          String sTax,
          String provider,
          String provZip,
          String provCity,
          String provLat,
          String provLon,
          String provAddr,
          String provLogo,
          String provTel,
          String provMobile,
          String provMail,
       	  String expiry,
       	  String _Status,
       	  String _Date,
       	  String _Time,
       	  String _Amount,
       	  String _TRN_Id,
       	  String _Serial,
       	  String _itemType,
       	  String _Comments){

  this.Name = name;
  this.ShortName = shortName;
  this.Id = id;
  this.Logo = logo;
  this.LogoId = logoId;
  this.GrpId = grpId;
  this.FamId = famId;
  this.DisId = disId;
  this.Price = price;
  this.Stock = stock;
  this.Description = description;
  this.ShortDescription = shortDescription;
  this.Nouveau = nouveau;
  this.Promo = promo;
  this.Affiche = affiche;
  this.Type = type;
  this.color = _color;
  this.typeID = _typeID;
  this.subTypeID = _subTypeID;
  this.EAN = eAN;
  this.Code = code;
  this.Cost = cost;
  this.PTax = pTax;
  this.STax = sTax;
  this.Provider = provider;
  this.ProvZip = provZip;
  this.ProvCity = provCity;
  this.ProvLat = provLat;
  this.ProvLon = provLon;
  this.ProvAddr = provAddr;
  this.ProvLogo = provLogo;
  this.ProvTel = provTel;
  this.ProvMobile = provMobile;
  this.ProvMail = provMail;
  this.Expiry = expiry;
  this.Status = _Status;
  this.Date = _Date;
  this.Time = _Time;
  this.Amount = _Amount;
  this.TRN_Id = _TRN_Id;
  this.Serial = _Serial;
  this.itemType = _itemType;
  this.Comments = _Comments;
  }

  @Override
  public int describeContents() {
      // The class writes no file descriptors, so it reports no special contents.
      return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
      // This order is the wire format. The Parcel constructor reads field k from data[k], so a new
      // field must be added at the same position in both places, and the array size 43 must change
      // with it.
      dest.writeStringArray(new String[] {
    	this.Name,
    	this.ShortName, 
    	this.Id,                                       
        this.Logo,                                       
        this.LogoId,                                       
        this.GrpId,                                       
    	this.FamId,                                       
    	this.DisId,                                       
    	this.Price,                                       
    	this.Stock,                                       
    	this.Description,                                       
    	this.ShortDescription,                                                                              
    	this.Nouveau,                                       
    	this.Promo,                                       
    	this.Affiche,                                       
    	this.Type,                                       
    	this.color,                                       
    	this.typeID,                                       
    	this.subTypeID,                                       
    	this.EAN,                                       
    	this.Code,                                       
    	this.Cost,                                       
    	this.PTax,                                       
    	this.STax,                                       
    	this.Provider,                                       
    	this.ProvZip,                                       
    	this.ProvCity,                                       
    	this.ProvLat,                                       
    	this.ProvLon,                                       
    	this.ProvAddr,                                       
    	this.ProvLogo,                                       
        this.ProvTel,                                       
        this.ProvMobile,                                       
        this.ProvMail,
        this.Expiry,
        this.Status,
        this.Date,
        this.Time,
        this.Amount,
        this.TRN_Id,
        this.Serial,
        this.itemType,
        this.Comments,
      });
  }
  /**
   * Android uses this factory when the item comes back out of an Intent, for example the "data"
   * extra read by the detail screen.
   */
  public static final Parcelable.Creator<FenmeniaDEALSItem> CREATOR = new Parcelable.Creator<FenmeniaDEALSItem>() {
      public FenmeniaDEALSItem createFromParcel(Parcel in) {
          return new FenmeniaDEALSItem(in);
      }
      public FenmeniaDEALSItem[] newArray(int size) {
          return new FenmeniaDEALSItem[size];
      }
  };

  public FenmeniaDEALSItem(Parcel in) {
      // The array must have exactly as many slots as writeToParcel writes, which is 43.
      // readStringArray fills a preallocated array, and the indices below follow the write order.
      String[] data = new String[43];
      in.readStringArray(data);
      this.Name = data[0];
      this.ShortName = data[1];
      this.Id = data[2];
	  this.Logo = data[3];
	  this.LogoId = data[4];
	  this.GrpId = data[5];
	  this.FamId = data[6];
	  this.DisId = data[7];
	  this.Price = data[8];
	  this.Stock = data[9];
	  this.Description = data[10];
	  this.ShortDescription = data[11];
	  this.Nouveau = data[12];
	  this.Promo = data[13];
	  this.Affiche = data[14];
	  this.Type = data[15];
	  this.color = data[16];
	  this.typeID = data[17];
	  this.subTypeID = data[18];
	  this.EAN = data[19];
	  this.Code = data[20];
	  this.Cost = data[21];
	  this.PTax = data[22];
	  this.STax = data[23];
	  this.Provider = data[24];
	  this.ProvZip = data[25];
	  this.ProvCity = data[26];
	  this.ProvLat = data[27];
	  this.ProvLon = data[28];
	  this.ProvAddr = data[29];
	  this.ProvLogo = data[30];
	  this.ProvTel = data[31];
	  this.ProvMobile = data[32];
	  this.ProvMail = data[33];
	  this.Expiry = data[34];
	  this.Status = data[35];
	  this.Date = data[36];
	  this.Time = data[37];
	  this.Amount = data[38];
	  this.TRN_Id = data[39];
	  this.Serial = data[40];
	  this.itemType = data[41];
	  this.Comments = data[42];
  }
/**
 * @return the name
 */
public String getName() {
   return Name;
}
/**
 * @return the shortName
 */
public String getShortName() {
   return ShortName;
}
/**
 * @return the id
 */
public String getId() {
   return Id;
}
/**
 * @return the logo
 */
public String getLogo() {
   return Logo;
}
/**
 * @return the logoId
 */
public String getLogoId() {
   return LogoId;
}
/**
 * @return the grpId
 */
public String getGrpId() {
   return GrpId;
}
/**
 * @return the famId
 */
public String getFamId() {
   return FamId;
}
/**
 * @return the disId
 */
public String getDisId() {
   return DisId;
}
/**
 * @return the price
 */
public String getPrice() {
   return Price;
}
/**
 * @return the stock
 */
public String getStock() {
   return Stock;
}
/**
 * @return the description
 */
public String getDescription() {
   return Description;
}
/**
 * @return the shortDescription
 */
public String getShortDescription() {
   return ShortDescription;
}
/**
 * @return the nouveau
 */
public String getNouveau() {
   return Nouveau;
}
/**
 * @return the promo
 */
public String getPromo() {
   return Promo;
}
/**
 * @return the affiche
 */
public String getAffiche() {
   return Affiche;
}
/**
 * @return the type
 */
public String getType() {
   return Type;
}
/**
 * @return the typeID
 */
public String getTypeID() {
  return typeID;
}
/**
 * @return the subTypeID
 */
public String getSubTypeID() {
  return subTypeID;
}

/**
 * @return the eAN
 */
public String getEAN() {
   return EAN;
}
/**
 * @return the code
 */
public String getCode() {
   return Code;
}
/**
 * @return the cost
 */
public String getCost() {
   return Cost;
}
/**
 * @return the pTax
 */
public String getPTax() {
   return PTax;
}
/**
 * @return the sTax
 */
public String getSTax() {
   return STax;
}
/**
 * @return the provider
 */
public String getProvider() {
   return Provider;
}
/**
 * @return the provZip
 */
public String getProvZip() {
   return ProvZip;
}
/**
 * @return the provCity
 */
public String getProvCity() {
   return ProvCity;
}
/**
 * The only setter. Every other field is fixed at construction.
 */
public void setProvCity(String _provCity) {
    this.ProvCity = _provCity;
 }

/**
 * @return the provLat
 */
public String getProvLat() {
   return ProvLat;
}
/**
 * @return the provLon
 */
public String getProvLon() {
   return ProvLon;
}
/**
 * @return the provAddr
 */
public String getProvAddr() {
   return ProvAddr;
}
/**
 * @return the provLogo
 */
public String getProvLogo() {
   return ProvLogo;
}
/**
 * @return the provTel
 */
public String getProvTel() {
   return ProvTel;
}
/**
 * @return the provMobile
 */
public String getProvMobile() {
   return ProvMobile;
}
/**
 * @return the provMail
 */
public String getProvMail() {
   return ProvMail;
}
/**
 * @return the expiry
 */
public String getExpiry() {
   return Expiry;
}
/**
 * @return the status
 */
public String getStatus() {
   return Status;
}
/**
 * @return the date
 */
public String getDate() {
   return Date;
}
/**
 * @return the time
 */
public String getTime() {
   return Time;
}
/**
 * @return the amount
 */
public String getAmount() {
   return Amount;
}
/**
 * @return the tRN_Id
 */
public String getTRN_Id() {
   return TRN_Id;
}
/**
 * @return the serial
 */
public String getSerial() {
   return Serial;
}
/**
 * @return the itemType
 */
public String getItemType() {
   return itemType;
}
/**
 * @return the comments
 */
public String getComments() {
   return Comments;
}
/**
* @return the color
*/
public String getColor() {
  return color;
}

 }

 //Gère l'affichage de la liste de coupons de la liste "Mes Coupons" et "Tous les coupons"
 private class CouponAdapter extends ArrayAdapter<Coupon> {
  
  /**
   * getView reads from this private copy, not from the list passed to super. Changes made to the
   * caller's list after construction therefore do not appear in the rows.
   */
  private ArrayList<Coupon> couponList = new ArrayList<Coupon>();
  
  /**
   * addAll copies the references, so both lists hold the same Coupon objects.
   */
  public CouponAdapter(Context context, int textViewResourceId, ArrayList<Coupon> _couponList) {
   super(context, textViewResourceId, _couponList);
   this.couponList.addAll(_couponList);
  }
  
  // Holder pour 1 CouponInfo
  private class ViewHolder {
   LinearLayout layout;
   ImageView img;
   ImageView imgw;
   TextView provider;
   TextView article;
   TextView localisation;
  }
  
  @SuppressLint("DefaultLocale")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
   ViewHolder holder = null;
   Coupon coupon;
   
   if (convertView == null) {
    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    convertView = vi.inflate(R.layout.coupon_info, null);
    holder = new ViewHolder();
    
    holder.layout = (LinearLayout) convertView.findViewById(R.id.layoutCoupon);
    holder.img = (ImageView) convertView.findViewById(R.id.iv_photo);
    holder.imgw = (ImageView) convertView.findViewById(R.id.iv_warning);
    holder.provider = (TextView) convertView.findViewById(R.id.provider);
    holder.article = (TextView) convertView.findViewById(R.id.article);
    holder.localisation = (TextView) convertView.findViewById(R.id.localisation);
    
    convertView.setTag(holder);

    // Attached only when the row is first inflated. The row finds its coupon through the article
    // TextView tag, which is why that tag must be reset on every bind.
    convertView.setOnClickListener(new View.OnClickListener() {
     public void onClick(View v) {

      // Récupère le coupon en cours
      TextView tv = (TextView) v.findViewById(R.id.article);
      // This tag is set in getView each time the row is bound, so a recycled row opens the coupon
      // it currently shows, not the one it was created for.
      Coupon coupon = (Coupon) tv.getTag();
      
      // Lance la fenêtre de visualisation des détails d'un coupon
     	Intent myIntent = new Intent(context, CouponDetailActivity.class);

     	// Sends the whole FenmeniaDEALSItem as a Parcelable, using writeToParcel.
     	myIntent.putExtra("data", coupon.getData());
      // The detail screen's mode follows this screen's mode. My coupons stays MODE_COUPONS_CLIENT,
      // while both item modes send MODE_DISP. In MODE_DISP itself no mode extra is added.
      switch (mode) {
      	case MODE_COUPONS_CLIENT: 
      		myIntent.putExtra("mode", MODE_COUPONS_CLIENT);
          	  
      		break;
	      case MODE_ITEM:
	      		myIntent.putExtra("mode", MODE_DISP);
	      	  
	          break;
      case MODE_ALL_CAT:
      		myIntent.putExtra("mode", MODE_DISP);
      	  
          break;
      		  
      	case MODE_DISP: break;
       
      }
       
      // Its result comes back in onActivityResult under REQUEST_COUPON_DETAIL and updates
      // cptMyCoupons.
      startActivityForResult(myIntent, REQUEST_COUPON_DETAIL);
     }
    });

   } else {
    holder = (ViewHolder) convertView.getTag();
   }
   
   coupon = couponList.get(position);
   
   holder.provider.setText(coupon.getProvider());
   holder.article.setText(coupon.getDescriptionShort());
   holder.localisation.setText(coupon.getLocalisation());
   // Must stay in step with the click listener above, which reads the coupon back from this tag.
   holder.article.setTag(coupon);
   
   // Loads the picture named by the coupon's Logo from the "Visuels/" folder on each bind. Nothing
   // here caches it.
   Bitmap bitmap = getBitmap("Visuels/",coupon.getImg());
   holder.img.setImageBitmap(bitmap);

   // On affiche l'avertissement seulement s'il est précisé
   if (coupon.getWarning()) {
    holder.imgw.setVisibility(ImageView.VISIBLE);
   } else {
    holder.imgw.setVisibility(ImageView.GONE);
   }
   
   return convertView;
  }
  
 }

 
 
 //Permet la gestion des messages de l'activité CouponsListActivity
 final Handler mHandler = new Handler()
 {
  public void handleMessage(Message msg) 
  {
   switch(msg.what)
   {
       
    case MSG_INFO_DISP :
     // On success DoGetCoupons has already filled fenmeniaDEALS_Categories and displaysCpt, and
     // buildDisplaysList reads both.
     buildDisplaysList();            
     break;           
     
    case MSG_ERROR :
     // The message text comes from the server's ResultError or from the caught exception's
     // message.
     Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
     break;       
      
    case MSG_INFO_COUPONS_CLIENT :
     buildMyCouponsList();            
     break; 
          
    }
  }
 };
 
 @Override
 protected void onCreate(Bundle savedInstanceState) 
 {
  super.onCreate(savedInstanceState);      
  // The three lists are created before any load starts, because DoGetCoupons and DoGetMyCoupons
  // clear them rather than create them.
  this.fenmeniaDEALS_Categories = new ArrayList<FenmeniaDEALSListItem>();
  this.fenmeniaDEALSItemsList = new ArrayList<FenmeniaDEALSItem>();
  this.myFenmeniaDEALSItemsList= new ArrayList<FenmeniaDEALSItem>();
  
  CouponsListActivity.context = this; 
  
  Intent intent = getIntent();
  // With no mode extra, the activity opens as the category screen.
  this.mode = intent.getIntExtra("mode", MODE_DISP);  
  CouponsListActivity.cptMyCoupons = intent.getStringExtra("Coupons");
  // searchCP is emptied just before the check, so the condition is false at creation and titles
  // get no location suffix here.
  searchCP= "";  
  String titleAddOn="";
  if ((searchCP != null) && (!searchCP.trim().equalsIgnoreCase("")))
  {
	titleAddOn=getString("CouponsListActivity.TitleAddon"," (autour de ")+searchCP+")";
  }
  switch (this.mode)
  {
      // Category screen. The left button opens the location dialog in onButtonLClick, and
      // getCoupons starts the asynchronous load that ends in buildDisplaysList.
      case MODE_DISP :  
    	  Title = (TextView)findViewById(R.id.txtTitle);
          Title.setText(getString("CouponsListActivity.Title","fenmeniaDEALS")+titleAddOn);   	  
          buttonLeft.setVisibility(View.VISIBLE);
	      buttonLeft.setText(getString("CouponsListActivity.BtChangeLocalisation","Changer de localisation"));
    	  buttonRight.setVisibility(View.GONE);
          linearLayoutButton.setVisibility(View.VISIBLE);
          getCoupons();
    	  break;   
    	  
      // My coupons screen. The button bar is hidden, and getMyCoupons loads asynchronously and
      // ends in buildMyCouponsList.
      case MODE_COUPONS_CLIENT : 
	      linearLayoutButton.setVisibility(View.GONE);
	 	  Title = (TextView)findViewById(R.id.txtTitle);
	 	  Title.setText(getString("CouponsListActivity.TitleMyFenmeniaDEALS","Mes fenmeniaDEALS"));
	 	  getMyCoupons();
    	  break;

      // One category. The ids arrive as strings from DoOnClick and are parsed for buildItemsList.
      // The items come from the parent's list, so no web call is made.
      case MODE_ITEM :
	      linearLayoutButton.setVisibility(View.GONE);
	      String GrpId = intent.getStringExtra("GrpId");
	      String FamId = intent.getStringExtra("FamId");
	      String DispId = intent.getStringExtra("DispId");               
	      // Replaces the empty list created above with the list the parent put into "mItems".
	      this.fenmeniaDEALSItemsList = (ArrayList<CouponsListActivity.FenmeniaDEALSItem>) intent.getSerializableExtra("mItems");
	      String name = intent.getStringExtra("name");  
	
	      Title = (TextView)findViewById(R.id.txtTitle);
	      Title.setText(name+titleAddOn);
	      buildItemsList(Integer.parseInt(GrpId), Integer.parseInt(FamId), Integer.parseInt(DispId)); 
	      break;   
 	  
      // All categories. Passing -1 for all three ids makes buildItemsList keep every item.
      case MODE_ALL_CAT :
	      linearLayoutButton.setVisibility(View.GONE);
	      this.fenmeniaDEALSItemsList = (ArrayList<CouponsListActivity.FenmeniaDEALSItem>) intent.getSerializableExtra("mItems");
	      Title = (TextView)findViewById(R.id.txtTitle);
	      Title.setText(getString("CouponsListActivity.TitleAllFenmeniaDEALS","Tous les fenmeniaDEALS")+titleAddOn);
	      buildItemsList(-1,-1,-1); 
	      break;   
  }
 }
  
 @Override
 public void onButtonLClick(View v) 
  {

      int btClicked;

      btClicked=DialogUtil.inputDialog(context, DialogUtil.dialogType.dtNumeric,
	      getString("CouponsListActivity.LocalisationTitle","Localisation"),
	      getString("CouponsListActivity.LocalisationMsg","Localiser autour de ce code postal"),
	      true, true, false,-1);

	  switch (btClicked) {
	  case 	DialogInterface.BUTTON_POSITIVE :
	 	searchCP=DialogUtil.getInputValue();
	 	// Reloads with the new code. DoGetCoupons clears both lists first, so the old entries do
	 	// not stay alongside the new ones.
	 	getCoupons();
		  break;
	  }
	 	
  }

 @Override
 public void onBackPressed() {
    // Only the category screen returns the count. It sends back its own launch intent with the
    // current "Coupons" value, so the caller can read the updated total.
    if (mode==MODE_DISP)
    {
     Intent data = getIntent();
     data.putExtra("Coupons", CouponsListActivity.cptMyCoupons);
     setResult(RESULT_OK, data);      
    }
    super.onBackPressed();
 } 
 
 @Override
 protected void onResume() {    
	super.onResume();    
	
	// When the user comes back to the category screen, its first entry is rebuilt so that it shows
	// the current cptMyCoupons, which a child screen may have changed.
	if (mode == MODE_DISP)
	{
	 // Skipped while the list is empty, so that remove(0) cannot fail.
	 if (menuListItemList.size()>0)
	 {
	   //mise à jour de la liste des coupons...
	   menuListItemList.remove(0);
 
       MenuListItem mi = new MenuListItem(getString("CouponsListActivity.ListItemMyFenmeniaDEALS","Mes fenmeniaDEALS"),R.drawable.cas_buxeedeals,CouponsListActivity.cptMyCoupons,null);
       menuListItemList.add(0, mi);
          	      
	   // A new adapter is set because the entry was replaced in the list.
	   this.menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu_3, menuListItemList,screenDensity);
	   lv.setAdapter(menuListAdaptater);		 
	 }
	}	    
 }

 @Override
 public void DoOnClick(int Position)
 {
   super.DoOnClick(Position);           
   switch (this.mode)
   {
       case MODE_DISP :
         //Navigation vers les coupons de la catégorie sélectionnée.
          currentItem=menuListItemList.get(Position);
          // A null data field marks the "my coupons" row built in buildDisplaysList.
          if (currentItem.getData() == null)
          {
        	  // "Coupons du client"
        	  Intent ci = new Intent(this, CouponsListActivity.class);
      	  
        	  ci.putExtra("mode", MODE_COUPONS_CLIENT);
        	  ci.putExtra("Coupons", CouponsListActivity.cptMyCoupons);
        	  
        	  // The request code MODE_COUPONS_CLIENT is not handled in onActivityResult. This
        	  // screen picks up the count again in onResume.
        	  startActivityForResult(ci, MODE_COUPONS_CLIENT);	  
          }
          else
          {
              FenmeniaDEALSListItem t = (FenmeniaDEALSListItem)currentItem.getData();
           
              switch (t.getType())
              {
                  // Passes the category's group, family and display ids and the full item list.
                  // The child screen filters locally on GrpId and DisId.
                  case bdliOneCat :
            	  	Intent i = new Intent(this, CouponsListActivity.class);
            	  		
            	  	i.putExtra("mode", MODE_ITEM);
            	  	i.putExtra("GrpId", t.getGrpId());
            	    i.putExtra("FamId", t.getFamId());
            	    i.putExtra("DispId", t.getId());
            	    i.putExtra("mItems", this.fenmeniaDEALSItemsList);  
            	    i.putExtra("name", t.getName());
            	    i.putExtra("Coupons", CouponsListActivity.cptMyCoupons);
            	  
            	    startActivityForResult(i, MODE_ITEM);
            	    break;
            	    
                 // Passes the full list unfiltered. The child calls buildItemsList with -1 ids,
                 // which keeps every item.
                 case bdliAllCat :
                     Intent ia = new Intent(this, CouponsListActivity.class);
        	  		
                     ia.putExtra("mode", MODE_ALL_CAT);
                     ia.putExtra("mItems", this.fenmeniaDEALSItemsList); 
                     ia.putExtra("Coupons", CouponsListActivity.cptMyCoupons);
        	  
                     startActivityForResult(ia, MODE_ALL_CAT);
                     break;                    
              }    
          } 
    	  break;
    	  
       case MODE_COUPONS_CLIENT : 
    	   break;
   }  	
 }
 
 @Override
 public void BuildMenu() 	
 {
  super.BuildMenu();
 }

/**
 * Linear scan of column 0 of displaysCpt. It does not stop at the first hit, so with duplicate Ids
 * the last matching row wins. It returns -1 when no row matches. displaysCpt must already have
 * been built by DoGetCoupons.
 */
private int searchIndexFromIDInDisplaysCpt(int _searchID)
 {
	 int result=-1;
	 
	 for (int i=0; i<displaysCpt.length; i++)
	 {
		 if (displaysCpt[i][0]==_searchID) {
			 result=i;
		 }
	 }
	 
	 return result;
 }

 
  /**
  * Downloads items from server
  */
  private void getCoupons()
    {
  	  // The dialog is shown on the UI thread before the worker starts. The finally block dismisses
  	  // it whether DoGetCoupons returns normally or throws.
  	  this.mProgressDialog = ProgressDialog.show(CouponsListActivity.this,
  	        getString("CouponsListActivity.APIRequestTitle","Interrogation en cours"), getString("CouponsListActivity.APIRequestMsg","Patientez..."), true);
  	    
  	  	new Thread()
  	    {
  	        public void run() 
  	  	        {
  			        try 
  			        {
  			            DoGetCoupons();
  			            } finally 
  			            {
  			            mProgressDialog.dismiss();  			            
  			            }
  			     }
  	        }.start(); 
  	}


 /**
  * Delegates to BitmapUtil and passes along the current progress dialog. It is called both from
  * the worker thread in DoGetCoupons and from getView.
  */
 public Bitmap getBitmap(String folder, String filename) {
	 return BitmapUtil.getBitmap(getBaseContext(), mProgressDialog, getResources(), folder, filename);
 }

 /**
  * Runs on the worker thread. It requests GetItemsList, fills the categories, displaysCpt and the
  * item list, and then posts MSG_INFO_DISP. A server refusal and any exception, including parse
  * errors, are both turned into one MSG_ERROR, so a single bad entry aborts the whole load.
  */
 public void DoGetCoupons()
 {
  String MsgData = "";
  
  // Cleared so that a reload after a location change replaces the entries instead of adding to
  // them.
  fenmeniaDEALS_Categories.clear();
  fenmeniaDEALSItemsList.clear();
  
 
  try
  {
	// by category or location
	String aType="0";
	// Trims first, so a code made only of spaces still counts as no location and keeps type "0".
	if (!searchCP.trim().equalsIgnoreCase("")) { aType="2"; }
	
	  
	// The URL ends with the code. With no code it ends in "/1/0/".
	String u = RDOWSUtils.WSGetUrlWithID("GetItemsList")+"/1/"+aType+"/"+searchCP;
	
	String js= RDOWSUtils.WSCall(u);
		
	JSONObject obj = new JSONObject(js);	    
		
	  // Only the first element of "result" is read. An "Ok" value of "1", compared
	  // case-insensitively, means success. Anything else, including a missing key (optString gives
	  // ""), goes to the error branch.
	  if(obj.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1"))
	  {
	   //Récupération des catégories de produit
	   JSONArray listD = new JSONArray(obj.getJSONArray("result").getJSONObject(0).getJSONArray("Displays").toString());
	   int nbItemsD = listD.length();

       int[] dims = {nbItemsD, 2};
       // Same as new int[nbItemsD][2]. All counts start at zero.
       displaysCpt = (int[][]) Array.newInstance(int.class, dims);
	
	   for (int i = 0; i < nbItemsD; i++) 
	   {
	    FenmeniaDEALSListItem fenmeniaDEALSList = new FenmeniaDEALSListItem(
	      listD.getJSONObject(i).optString("Name"),
	      listD.getJSONObject(i).optString("Id"),
	      listD.getJSONObject(i).optString("LogoId"),
	      listD.getJSONObject(i).optString("GrpId"),
	      listD.getJSONObject(i).optString("FamId"),
	      listD.getJSONObject(i).optString("TypeId"),
	      listD.getJSONObject(i).optString("SubTypeId"),
	      listD.getJSONObject(i).optString("Color"),
	      getBitmap("BTN/",listD.getJSONObject(i).optString("LogoId")+".png"),
	      FenmeniaDEALSListItemType.bdliOneCat);
	
	    fenmeniaDEALS_Categories.add(fenmeniaDEALSList);
	    
	    // Records the display Id so that items can be counted against it below. A non-numeric Id
	    // throws, and the whole load ends as MSG_ERROR.
	    displaysCpt[i][0] = Integer.parseInt(listD.getJSONObject(i).optString("Id")); //Id
	    
	   }
	   
	   
	   //récupération des coupons
	   JSONArray listI =new JSONArray(obj.getJSONArray("result").getJSONObject(0).getJSONArray("Items").toString());
	   int nbItemsI = listI.length();
	  
	   for (int i = 0; i < nbItemsI; i++) 
	   {
	    // Reorders an expiry given as yyyyMMdd into dd/MM/yyyy, by taking characters 6-8, then
	    // 4-6, then 0-4. An expiry shorter than eight characters throws
	    // StringIndexOutOfBoundsException, which the catch below reports as an error.
	    String expiry = listI.getJSONObject(i).optString("Expiry").substring(6,8)+"/"+listI.getJSONObject(i).optString("Expiry").substring(4,6)+"/"+listI.getJSONObject(i).optString("Expiry").substring(0,4);
	    
		FenmeniaDEALSItem item = new FenmeniaDEALSItem(
				  listI.getJSONObject(i).optString("Name"),
				  listI.getJSONObject(i).optString("ShortName"),
				  listI.getJSONObject(i).optString("Id"),
				  listI.getJSONObject(i).optString("Logo"),
				  listI.getJSONObject(i).optString("LogoId"),
				  listI.getJSONObject(i).optString("GrpId"),
				  listI.getJSONObject(i).optString("FamId"),
				  listI.getJSONObject(i).optString("DisId"),
				  listI.getJSONObject(i).optString("Price"),
				  listI.getJSONObject(i).optString("Stock"),
				  listI.getJSONObject(i).optString("Description"),   
				  listI.getJSONObject(i).optString("ShortDescription"),
				  listI.getJSONObject(i).optString("New"),
				  listI.getJSONObject(i).optString("Promotion"),
				  listI.getJSONObject(i).optString("Poster"),
				  listI.getJSONObject(i).optString("Type"),
				  listI.getJSONObject(i).optString("Color"),
				  listI.getJSONObject(i).optString("typeID"),
				  listI.getJSONObject(i).optString("subTypeID"),
				  listI.getJSONObject(i).optString("EAN"),
				  listI.getJSONObject(i).optString("Code"),
				  listI.getJSONObject(i).optString("Cost"),
				  listI.getJSONObject(i).optString("PTax"),
				  listI.getJSONObject(i).optString("STax"),
				  listI.getJSONObject(i).optString("Provider"),
				  listI.getJSONObject(i).optString("ProvZip"),
				  listI.getJSONObject(i).optString("ProvCity"),
				  listI.getJSONObject(i).optString("ProvLat"),
				  listI.getJSONObject(i).optString("ProvLon"),
				  listI.getJSONObject(i).optString("ProvAddr"),
				  listI.getJSONObject(i).optString("ProvLogo"),
				  listI.getJSONObject(i).optString("ProvTel"),
				  listI.getJSONObject(i).optString("ProvMobile"),
				  listI.getJSONObject(i).optString("ProvMail"),
				  expiry,
				  "status",
				  "date",
				  "time",
				  "amount",
				  "tRN_Id",
				  "serial",
				  "itemType",
				  "comments"); 
	    
	    fenmeniaDEALSItemsList.add(item);
	    
	    //compte les coupons
	    int dispIndex=searchIndexFromIDInDisplaysCpt(Integer.parseInt(item.getDisId()));
	    if (dispIndex>-1)
	    {
	    	displaysCpt[dispIndex][1]++;
	    }
	    
	   }
	
	   // MsgData is still empty on success. The handler ignores the object for this message.
	   Message msg = mHandler.obtainMessage(MSG_INFO_DISP,MsgData);
	 mHandler.sendMessage(msg);
	   
	  }
	  else
	  {
	   // The server's own error text becomes the toast text.
	   MsgData = obj.getJSONArray("result").getJSONObject(0).optString("ResultError"); 
	   Message msg = mHandler.obtainMessage(MSG_ERROR,MsgData);
	   mHandler.sendMessage(msg);      

	  }

  }
  catch (Exception e2) 
  {    
	   // String.valueOf turns a null exception message into the text "null", so the toast always
	   // receives a String.
	   MsgData = String.valueOf(e2.getMessage());
	   Message msg = mHandler.obtainMessage(MSG_ERROR,MsgData);
	   mHandler.sendMessage(msg);
  }    
 }
 
 private void getMyCoupons()
  {
	  // Same pattern as getCoupons. The dialog is dismissed in finally after DoGetMyCoupons, which
	  // posts its own result message.
	  this.mProgressDialog = ProgressDialog.show(CouponsListActivity.this,
	        getString("CouponsListActivity.APIRequestTitle","Interrogation en cours"), getString("CouponsListActivity.APIRequestMsg","Patientez..."), true);
	    
	  	new Thread()
	    {
	        public void run() 
	  	        {
			        try 
			        {
			            DoGetMyCoupons();
			            } finally 
			            {
			            mProgressDialog.dismiss();  			            
			            }
			     }
	        }.start(); 
	}
  
 
  /**
   * Runs on the worker thread. It requests the operations between six months ago and now, turns
   * each one into a FenmeniaDEALSItem, and posts MSG_INFO_COUPONS_CLIENT. Errors go to MSG_ERROR
   * the same way as in DoGetCoupons.
   */
  public void DoGetMyCoupons()
  {	    
      String MsgData = "";
      
  	  myFenmeniaDEALSItemsList.clear(); 

  	  try
  	  {
  		  
   	  	    //Récupération de l'historique les 6 derniers mois
  		  	GregorianCalendar  calendar = new GregorianCalendar();
  		  	// The window starts six calendar months before now. GregorianCalendar.add clamps the
  		  	// day, so the 31st of a month whose counterpart six months back has 30 days becomes
  		  	// the 30th.
  		  	Date DebDate=new Date();
   	  	    calendar.setTime(DebDate);
   	  	    calendar.add(Calendar.MONTH, -6);
   	  	    DebDate=calendar.getTime();
   	  	    
   	  	    
  	  	  // Both bounds are formatted with the pattern yyyyMMddHHmmss and sent as path segments
  	  	  // after the fixed "2" segment.
  	  	  String u = RDOWSUtils.WSGetUrlWithID("GetOperationsList")+"/"+"2"+"/"+RDOUtils.FormatDateTime("yyyyMMddHHmmss",DebDate)+"/"+RDOUtils.FormatDateTime("yyyyMMddHHmmss",Calendar.getInstance().getTime());
  	  	String js= RDOWSUtils.WSCall(u);
  		JSONObject obj = new JSONObject(js);	    
  		    
  		if(obj.getJSONArray("result").getJSONObject(0).optString("Ok").equalsIgnoreCase("1"))
  		{
  		   JSONArray list = new JSONArray(obj.getJSONArray("result").getJSONObject(0).getJSONArray("Operations").toString());
  		   int nbItems = list.length();
   	
  		   for (int i = 0; i < nbItems; i++) 
  		   {
   		    // Same yyyyMMdd to dd/MM/yyyy reordering as in DoGetCoupons, with the same failure on
   		    // short values.
   		    String expiry = list.getJSONObject(i).optString("Expiry").substring(6,8)+"/"+list.getJSONObject(i).optString("Expiry").substring(4,6)+"/"+list.getJSONObject(i).optString("Expiry").substring(0,4);
   		    
  			// This response supplies the transaction fields (status through comments). Stock,
  			// typeID and subTypeID are fixed literal texts instead.
  			FenmeniaDEALSItem item = new FenmeniaDEALSItem(
  					  list.getJSONObject(i).optString("Name"),
  					  list.getJSONObject(i).optString("ShortName"),
  					  list.getJSONObject(i).optString("Id"),
  					  list.getJSONObject(i).optString("Logo"),
  					  list.getJSONObject(i).optString("LogoId"),
  					  list.getJSONObject(i).optString("GrpId"),
  					  list.getJSONObject(i).optString("FamId"),
  					  list.getJSONObject(i).optString("DisId"),
  					  list.getJSONObject(i).optString("Price"),
  					  "Stock",
  					  list.getJSONObject(i).optString("Description"),   
  					  list.getJSONObject(i).optString("ShortDescription"),
  					  list.getJSONObject(i).optString("New"),
  					  list.getJSONObject(i).optString("Promotion"),
  					  list.getJSONObject(i).optString("Poster"),
  					  list.getJSONObject(i).optString("Type"),
  					  list.getJSONObject(i).optString("Color"),
  					  "typeID",
  					  "subTypeID",
  					  list.getJSONObject(i).optString("EAN"),
  					  list.getJSONObject(i).optString("Code"),
  					  list.getJSONObject(i).optString("Cost"),
  					  list.getJSONObject(i).optString("PTax"),
  					  list.getJSONObject(i).optString("STax"),
  					  list.getJSONObject(i).optString("Provider"),
  					  list.getJSONObject(i).optString("ProvZip"),
  					  list.getJSONObject(i).optString("ProvCity"),
  					  list.getJSONObject(i).optString("ProvLat"),
  					  list.getJSONObject(i).optString("ProvLon"),
  					  list.getJSONObject(i).optString("ProvAddr"),
  					  list.getJSONObject(i).optString("ProvLogo"),
  					  list.getJSONObject(i).optString("ProvTel"),
  					  list.getJSONObject(i).optString("ProvMobile"),
  					  list.getJSONObject(i).optString("ProvMail"),
  					  expiry,
  					  list.getJSONObject(i).optString("status"),
  					  list.getJSONObject(i).optString("date"),
  					  list.getJSONObject(i).optString("time"),
  					  list.getJSONObject(i).optString("amount"),
  					  list.getJSONObject(i).optString("TRN_Id"),
  					  list.getJSONObject(i).optString("serial"),
  					  list.getJSONObject(i).optString("itemType"),
  					  list.getJSONObject(i).optString("comments"));       
  			myFenmeniaDEALSItemsList.add(item);
   
  		   }
   
  		   Message msg = mHandler.obtainMessage(MSG_INFO_COUPONS_CLIENT,MsgData);
  		   mHandler.sendMessage(msg);
    		 
  		}
  		 else
  		{
   			 MsgData = obj.getJSONArray("result").getJSONObject(0).optString("ResultError"); 
   			 Message msg = mHandler.obtainMessage(MSG_ERROR,MsgData);
   			 mHandler.sendMessage(msg);      
  		}
   
  	}
  	catch (Exception e2) 
  	{    
 	   MsgData = String.valueOf(e2.getMessage());
 	   Message msg = mHandler.obtainMessage(MSG_ERROR,MsgData);
 	   mHandler.sendMessage(msg);
  	}    
  }
  
    
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
	  switch (requestCode) 
	  {
	   case REQUEST_COUPON_DETAIL:
	    if (resultCode == RESULT_OK) 
	    {
	    	if (mode == MODE_COUPONS_CLIENT)  { 
	    		// The reload is asynchronous, but the counter below is updated immediately,
	    		// without waiting for it.
	    		getMyCoupons();
	    		cptMyCoupons=String.valueOf(Integer.parseInt(cptMyCoupons)-1);
	    	}
	     else
	     { cptMyCoupons=String.valueOf(Integer.parseInt(cptMyCoupons)+1); }
	     
	    }
	    break;        
	  }

	 }
  
  /**
   * Runs on the UI thread after DoGetCoupons succeeds. It rebuilds the menu as the my-coupons row,
   * the all-categories row, and one row per category, and shows each count as text.
   */
  private void buildDisplaysList()
  {
	  int cpt;
	  
	  menuListItemList.clear();
	      
      MenuListItem mi = new MenuListItem(getString("CouponsListActivity.ListItemMyFenmeniaDEALS","Mes fenmeniaDEALS"),R.drawable.cas_buxeedeals,CouponsListActivity.cptMyCoupons,null);
      menuListItemList.add(mi);
      
      int cptAllCat=0;
      
      //Ajoute les catégories
      for(int i=0; i<fenmeniaDEALS_Categories.size();i++){
      	
    	    // Every category Id was also written to displaysCpt from the same Displays array. The
    	    // lookup therefore finds a row, and -1 would be shown only if it did not.
    	    int dispIndex=searchIndexFromIDInDisplaysCpt(Integer.parseInt(fenmeniaDEALS_Categories.get(i).getId()));
    	    cpt=-1;  
    	    if (dispIndex>-1)
    	    {
    	    	cpt=displaysCpt[dispIndex][1];
    	    	// The all-categories total is the sum of the per-category counts. For example,
    	    	// categories with 4 and 2 items give 6. Items with an unknown DisId are left out
    	    	// of this total.
    	    	cptAllCat+=cpt;
    	    }
	      	MenuListItem m = new MenuListItem(fenmeniaDEALS_Categories.get(i).getName(),fenmeniaDEALS_Categories.get(i).getBitmap(),String.valueOf(cpt),fenmeniaDEALS_Categories.get(i));
	        menuListItemList.add(m);
      }
      
      Bitmap bitmap = BitmapFactory.decodeResource(CouponsListActivity.context.getResources(), R.drawable.cat_all);
      
      // A placeholder category. Only its type bdliAllCat and its bitmap are used, and DoOnClick
      // reads only the type.
      FenmeniaDEALSListItem t = new FenmeniaDEALSListItem("","","","","","","","",
    		  bitmap,
              FenmeniaDEALSListItemType.bdliAllCat);

      MenuListItem m = new MenuListItem(getString("CouponsListActivity.ListItemAllFenmeniaDEALS","Toutes catégories"), bitmap,String.valueOf(cptAllCat),t);
      
      // Inserted at index 1 after the loop, so it sits between the my-coupons row and the first
      // category, which then starts at index 2.
      menuListItemList.add(1, m);
      
      //Crée l'adaptateur de la liste avec nos données
      this.menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu_3, menuListItemList,screenDensity);
      lv.setAdapter(menuListAdaptater);

  }
  
  /**
   * Filters fenmeniaDEALSItemsList into Coupon rows. An item is kept when both its GrpId equals
   * groupID and its DisId equals DispID. When all three arguments are -1, every item is kept.
   * familyID is never compared against an item.
   */
  private void buildItemsList(int groupID, int familyID,int DispID){

	  menuListItemList.clear();

	  
	  ArrayList<Coupon> couponList = new ArrayList<Coupon>();
	  
	  for (int i = 0;i<fenmeniaDEALSItemsList.size();i++){
		  //Stock non numérique : valeur par défaut, sans avertissement
		  int Stk=999;
		  // A stock that cannot be parsed keeps the default 999, so it never triggers the warning.
		  try
		  {
			Stk=Integer.parseInt(fenmeniaDEALSItemsList.get(i).getStock());  
		  }
		  catch(Exception e)
		  {
		  }
		
		  
         // GrpId and DisId are parsed for every item, even in the all-categories case, and a
         // non-numeric value throws here.
         if (
        	   (
        	     ((Integer.parseInt(fenmeniaDEALSItemsList.get(i).getGrpId()) == groupID ) && (Integer.parseInt(fenmeniaDEALSItemsList.get(i).getDisId()) == DispID ))
        	     || (groupID == -1 && familyID == -1 && DispID == -1)
        	   )
         	  ){
               //Avertissement si le stock est faible
               Coupon coupon = new Coupon(
             		  fenmeniaDEALSItemsList.get(i).getProvider(), 
             		  fenmeniaDEALSItemsList.get(i).getName(),
             		  fenmeniaDEALSItemsList.get(i).getProvCity(),
             		  fenmeniaDEALSItemsList.get(i).getLogo(),
             		  fenmeniaDEALSItemsList.get(i),
             		  fenmeniaDEALSItemsList.get(i).getShortDescription(),
             		  (Stk<50)?true:false
               );
               couponList.add(coupon);
         }      	  
      }
	  
	  
	  
      // The adapter keeps its own copy of couponList.
      this.dataAdapter = new CouponAdapter(this,
       R.layout.coupon_info, couponList);

      ListView listView = (ListView)findViewById(R.id.lvMenu);
      listView.setClickable(true);
      // Routes taps to DoOnClick. In these modes DoOnClick adds nothing beyond the base call, and
      // the detail screen is opened by the row listener set in CouponAdapter.
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
	   public void onItemClick(AdapterView<?> av, View view, int position, long id) 
	   {
		    DoOnClick(position);
	   }
   });
      
      

      // Données pour la liste
      listView.setAdapter(dataAdapter);      
      
  }

  
  /**
   * Builds rows from every operation in myFenmeniaDEALSItemsList. No filter is applied, and the
   * warning flag is always false.
   */
  private void buildMyCouponsList()
  {
	  menuListItemList.clear();       
	  
	  ArrayList<Coupon> couponList = new ArrayList<Coupon>();
	  for (int i = 0;i<myFenmeniaDEALSItemsList.size();i++){
          Coupon coupon = new Coupon(
        		  myFenmeniaDEALSItemsList.get(i).getProvider(), 
        		  myFenmeniaDEALSItemsList.get(i).getName(),
        		  myFenmeniaDEALSItemsList.get(i).getProvCity(),
        		  myFenmeniaDEALSItemsList.get(i).getLogo(),
        		  myFenmeniaDEALSItemsList.get(i),
        		  myFenmeniaDEALSItemsList.get(i).getShortDescription(),
        		  false
          );
          couponList.add(coupon);        	  
      }
	  
      this.dataAdapter = new CouponAdapter(this,
       R.layout.coupon_info, couponList);

      ListView listView = (ListView)findViewById(R.id.lvMenu);
      listView.setClickable(true);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
	    public void onItemClick(AdapterView<?> av, View view, int position, long id) 
	    {
	    	DoOnClick(position);
	    }
	  });

      // Données pour la liste
      listView.setAdapter(dataAdapter);              
  }  
  
/**
 * The view model for one coupon row. It holds the display texts, the picture name, the warning
 * flag, and the full item that is sent on to the detail screen.
 */
private class Coupon {
 private String provider;
 private String article;
 private String localisation;
 private String img;
 /**
  * The complete FenmeniaDEALSItem this row came from. It is sent as the "data" extra when the row
  * is tapped.
  */
 private FenmeniaDEALSItem data;
 
 private String descshort;
 private Boolean warning;
 
 public Coupon(String _provider, String _article, String _localisation, String _img, FenmeniaDEALSItem _data, String _descShort, Boolean _warning) {
  provider = _provider;
  article = _article;
  localisation = _localisation;
  img = _img;
  data = _data;
  descshort = _descShort;
  warning = _warning;
 }
 
 public String getProvider() {  return provider;  }
 public String getArticle() {   return article;  }
 public String getLocalisation() {     return localisation;  }
 
 public String getImg() {     return img;  }
 
 public String getDescriptionShort() { return descshort;}
 public Boolean getWarning() {    return warning; }
 
 public FenmeniaDEALSItem getData() {     return data;  }
 
 
}

}
