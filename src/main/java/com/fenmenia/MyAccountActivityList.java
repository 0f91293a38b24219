/*
 * Shows account activity as a list whose rows depend on Mode. Modes 1, 2 and 4 list one row per
 * month from mMonthData, and modes 11 and 12 list only the mDetailData records whose month and
 * year match the filter passed in the "data" extra. onCreate reads the three string extras, sets a
 * title for the mode and calls BuildMenuList, which picks the builder. In mode 1 or 2 a tap
 * reopens this same activity in mode 11 or 12. It forwards both data strings and uses the tapped
 * row's MM/YYYY tag as the child's filter. Both data strings hold delimiter-separated records of
 * fourteen fields each, read by position.
 */
package com.fenmenia;

import android.content.Intent;
import android.os.Bundle;

import com.fenmenia.util.ComaStringTokenizer;
import com.fenmenia.util.ConvertUtil;
import com.fenmenia.util.MenuListAdapter;
import com.fenmenia.util.MenuListItem;
import com.fenmenia.util.RDOLogs;
import com.fenmenia.util.RDOWSUtils;

import java.util.Date;

public class MyAccountActivityList extends BaseClientActivity
{
  private static String TAG = "MyAccountActivityList";

  /**
   * Raw delimited records parsed in modes 11 and 12; forwarded unchanged to the child screen on a
   * tap.
   */
  protected String mDetailData = "";
  /**
   * Raw delimited month records parsed in modes 1, 2 and 4; also forwarded unchanged on a tap.
   */
  protected String mMonthData = "";
  /**
   * Month filter in MM/YYYY form; a detail record is listed only when its zero-padded month and
   * year equal it, ignoring case.
   */
  protected String filterData = "";
  /**
   * Row tapped last; DoOnClick sets it before the mode handlers read its tag.
   */
  private MenuListItem currentItem;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Both data strings travel with every drill-down, so the child screen re-parses them itself.
    mDetailData = intent.getStringExtra("mDetailData");
    mMonthData = intent.getStringExtra("mMonthData");
    filterData = intent.getStringExtra("data");

    // Mode 3 gets a title here but has no branch in BuildMenuList, so no list is built for it.
    switch (Mode)
    {
      case 1:
        Title.setText(getString("MyAccountActivityList.Title1", "Gains"));
        break;
      case 2:
        Title.setText(getString("MyAccountActivityList.Title2", "Encaissements"));
        break;
      case 3:
        Title.setText(getString("MyAccountActivityList.Title3", "Solde"));
        break;
      case 4:
        Title.setText(getString("MyAccountActivityList.Title4", "Gains Futurs"));
        break;
      case 11:
        Title.setText(getString("MyAccountActivityList.Title11", "Gains de ") + ExtraTitle);
        break;
      case 12:
        Title.setText(getString("MyAccountActivityList.Title12", "Encaissement de ") + ExtraTitle);
        break;
    }
    BuildMenuList();
  }

  @Override
  public void DoOnClick(int Position)
  {
    super.DoOnClick(Position);
    // Stored before dispatch because DoGainsClick and DoEncaissementsClick take the filter from
    // currentItem's tag, not from Position.
    currentItem = menuListItemList.get(Position);

    // Only mode 1 opens the mode 11 detail and only mode 2 opens mode 12; taps in other modes do
    // nothing beyond the base handling.
    switch (Mode)
    {
      case 1:
        DoGainsClick(Position);
        break;
      case 2:
        DoEncaissementsClick(Position);
        break;
    }
  }

  /**
   * Opens a new instance of this activity with Mode "11" passed as a string. The tapped row's tag
   * (MM/YYYY, set by BuildMonthDetailsList) becomes the child's filter, and the row's label
   * becomes its Title extra.
   */
  public void DoGainsClick(int Position)
  {
    Intent intent = new Intent(this, MyAccountActivityList.class);
    intent.putExtra("Mode", "11");
    intent.putExtra("mMonthData", mMonthData);
    intent.putExtra("mDetailData", mDetailData);
    intent.putExtra("data", currentItem.getTag());
    intent.putExtra("Title", menuListAdaptater.getItem(Position).getMenu());
    startActivity(intent);
  }

  /**
   * Same hand-off as DoGainsClick but with Mode "12", so the child lists dated rows for that month
   * instead of named rows.
   */
  public void DoEncaissementsClick(int Position)
  {
    Intent intent = new Intent(this, MyAccountActivityList.class);
    intent.putExtra("Mode", "12");
    intent.putExtra("mMonthData", mMonthData);
    intent.putExtra("mDetailData", mDetailData);
    intent.putExtra("data", currentItem.getTag());
    intent.putExtra("Title", menuListAdaptater.getItem(Position).getMenu());
    startActivity(intent);
  }

   @Override
   public void BuildMenu()
    {
     super.BuildMenu();
    }
  /**
   * Modes 1, 2 and 4 share the month parser, and 11 and 12 use the filtered detail builders; any
   * other mode adds no rows and sets no adapter.
   */
  public void BuildMenuList()
  {
     switch (Mode)
     {
       case 1:
         BuildGainsDetailsList();
        break;
      case 2:
        BuildEncaissementsDetailsList();
        break;
      case 4:
        BuildGainsDetailsList();
        break;
      case 11:
        BuildGainsFromDetailList();
        break;
      case 12:
        BuildEncaissementFromDetailList();
        break;
    }
  }


  /**
   * Walks mMonthData fourteen tokens per record, keeping tokens 2 to 4 as month, year and amount,
   * and adds one row per month labelled with month name and year. Example: tokens "x, 3, 2023,
   * 1250, …" give Month "03", date string "01/03/2023" and tag "03/2023". A record whose date or
   * amount conversion throws is logged and skipped. The adapter is rebuilt over menuListItemList
   * after the loop.
   */
  public void BuildMonthDetailsList()
  {
     String Year,Month,Amount;
     ComaStringTokenizer data = new ComaStringTokenizer(mMonthData, RDOWSUtils.getWS_RequestTypesDelimiter());

     while (data.hasMoreTokens())
     {
        data.nextToken().trim();
        Month=data.nextToken().trim();
        Year=data.nextToken().trim();
        Amount=data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();
        data.nextToken().trim();

        MenuListItem OL=null;

        // Padding gives the tag the same two-digit form that the detail builders rebuild from each
        // record before comparing against the filter.
        if (Month.length()==1) {Month="0"+Month;}

        try
        {

          Date aDate=ConvertUtil.stringToDate("01" + "/" + Month + "/" + Year);
          String sDate=ConvertUtil.dateToString(getString("MyAccountActivityList.MenuItemFormatShort", "MMMM yyyy"),aDate);

          switch (Mode)
          {
            case 1:
               OL = new MenuListItem(sDate, R.drawable.i_plus, ConvertUtil.StrIntToStrDecimal(Amount,1)+getString("MyAccountActivityList.DeviseMsg", " €"),Month+"/"+Year);
               break;
           case 2:
              OL = new MenuListItem(sDate, R.drawable.i_moins, ConvertUtil.StrIntToStrDecimal(Amount,1)+getString("MyAccountActivityList.DeviseMsg", " €"),Month+"/"+Year);
              break;
            case 4:
              // Mode 4 tags carry an "Estimation " prefix; DoOnClick opens nothing in mode 4, so
              // this tag is never used as a filter.
              OL = new MenuListItem(sDate, R.drawable.i_plus, ConvertUtil.StrIntToStrDecimal(Amount,1)+getString("MyAccountActivityList.DeviseMsg", " €"), "Estimation " + Month+"/"+Year);
              break;
          }

          menuListItemList.add(OL);


        }
        catch (Exception e)
        {
           RDOLogs.Error(TAG, "MONTH " + e.getMessage());
        }
     }


      // The adapter is created once after all rows are added, so the list shows every parsed month
      // at once.
      menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu, menuListItemList,screenDensity);
      lv.setAdapter(menuListAdaptater);
  }
  /**
   * Both month modes delegate to the same parser; inside it only Mode changes the icon and the
   * tag.
   */
  public void BuildGainsDetailsList()
  {
    BuildMonthDetailsList();
  }

  public void BuildEncaissementsDetailsList()
  {
    BuildMonthDetailsList();
  }



  /**
   * Lists each mDetailData record of the filtered month as a row holding a name and the amount.
   * The name joins token 8 (first name) and token 7 (last name). Example: Month "7" and Year
   * "2023" become "07/2023", which matches a filter of "07/2023".
   */
  public void BuildGainsFromDetailList()
  {
    String Month,Year,Amount,FirstName,LastName;



    ComaStringTokenizer data = new ComaStringTokenizer(mDetailData, RDOWSUtils.getWS_RequestTypesDelimiter());

    while (data.hasMoreTokens())
    {
       data.nextToken().trim();
       Month=data.nextToken().trim();
       Year=data.nextToken().trim();
       Amount=data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       LastName=data.nextToken().trim();
       FirstName=data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();

       if (Month.length()==1) {Month="0"+Month;}

       String verifFilterData = Month + "/" + Year;

       if (filterData.equalsIgnoreCase(verifFilterData))
       {
        try
        {
            // The outer trim drops the joining space when one part is empty, e.g. FirstName "" and
            // LastName "Doe" give "Doe".
            MenuListItem OL = new MenuListItem((FirstName + " " + LastName).trim(),R.drawable.i_photovide, ConvertUtil.StrIntToStrDecimal(Amount,1)+getString("MyAccountActivityList.DeviseMsg", " €"));
            menuListItemList.add(OL);
         }
         catch (Exception e)
         {
            RDOLogs.Error(TAG, "GAINS " + e.getMessage());
         }
       }


    }


    menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu, menuListItemList,screenDensity);
    lv.setAdapter(menuListAdaptater);

  }

  /**
   * Lists the filtered month's records as rows dated by each record's own day, month and year in
   * the long pattern. Unlike the other parsers, it reads the first token as the day instead of
   * skipping it.
   */
  public void BuildEncaissementFromDetailList()
  {
    String Day,Month,Year,Amount;



    ComaStringTokenizer data = new ComaStringTokenizer(mDetailData, RDOWSUtils.getWS_RequestTypesDelimiter());

    while (data.hasMoreTokens())
    {
       Day=data.nextToken().trim();
       Month=data.nextToken().trim();
       Year=data.nextToken().trim();
       Amount=data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();
       data.nextToken().trim();


       if (Month.length()==1) {Month="0"+Month;}


       String verifFilterData = Month + "/" + Year;

       if (filterData.equalsIgnoreCase(verifFilterData))
       {

      // The day is padded too, e.g. 5/3/2023 becomes 05/03/2023 before it is parsed into a date.
      if (Day.length()==1) {Day="0"+Day;}
      if (Month.length()==1) {Month="0"+Month;}

        try
        {
            Date aDate=ConvertUtil.stringToDate(Day + "/" + Month + "/" + Year);
            String sDate=ConvertUtil.dateToString(getString("MyAccountActivityList.MenuItemFormatLong", "dd MMMM yyyy"),aDate);
            MenuListItem OL = new MenuListItem(sDate, R.drawable.i_moins, ConvertUtil.StrIntToStrDecimal(Amount,1)+getString("MyAccountActivityList.DeviseMsg", " €"));
            menuListItemList.add(OL);
         }
        catch (Exception e)
         {
            RDOLogs.Error(TAG, "ENC DETAILS " + e.getMessage());
         }
       }



    }


    menuListAdaptater = new MenuListAdapter(this, R.layout.template_menu, menuListItemList,screenDensity);
    lv.setAdapter(menuListAdaptater);

  }




}
