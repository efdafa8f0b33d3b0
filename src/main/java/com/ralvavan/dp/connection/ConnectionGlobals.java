package com.ralvavan.dp.connection;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Globals definitions
 */
public class ConnectionGlobals
{
	/**
	 * Version of the connection
	 */
	protected static String DPCONNECTION_VERSION = "10";
	
	
	/**
	 *Id used to send the markertype to server
	 */
	public static String MARKET_TYPE_ID = "2";
	/**
	 * These are the market ids sent to the server. The default MARKET_TYPE_ID equals the Google
	 * Play value.
	 */
	public static final String MARKET_TYPE_GOOGLE_PLAY = "2";
	public static final String MARKET_TYPE_AMAZON_APPSTORE = "4";
	
	/**
	 * In App Market used to spécify the possible sandbox mode of this particular market
	 */
	public static boolean MARKET_INN_APP_SANDBOX_MODE = false;
	
	
	/**
	 * Constructor
	 */
	private ConnectionGlobals()
	{
	}
	
	
	/**
	 * Possible value to identify the inn app purchases sdk
	 */
	public static final String APP_FACTORY_MARKET_GOOGLE = "google";
	public static final String APP_FACTORY_MARKET_AMAZON = "amazon";
	
	
	/**
	 * Get the Market Id corresponding to AppFactory public Market value
	 * @param appFacoryPublicMarket AppFactory public market value
	 * @return the market id, or null if the market is not known
	 */
	@Nullable
	public static String getMarketID(@Nullable String appFacoryPublicMarket)
	{
		String marketID = null;
		
		// Null or empty input falls back to Google Play. Any other unknown value returns null.
		if (TextUtils.isEmpty(appFacoryPublicMarket) || APP_FACTORY_MARKET_GOOGLE.equals(appFacoryPublicMarket))
			marketID = ConnectionGlobals.MARKET_TYPE_GOOGLE_PLAY;
		else if (APP_FACTORY_MARKET_AMAZON.equals(appFacoryPublicMarket))
			marketID = ConnectionGlobals.MARKET_TYPE_AMAZON_APPSTORE;
		
		return marketID;
	}
	
	/**
	 * Licence types of the application
	 */
	public static List<String> APPLICATION_LICENCE_TYPE = new ArrayList<String>();
	
	
	public enum IssueImageType
	{
		AFDPConnectionIssueImageThumb,
		AFDPConnectionIssueImageMiniThumb,
		AFDPConnectionIssueImagePreview,
		AFDPConnectionIssueImageSummary,
	}
	
	protected enum AFDPPortalType
	{
		AFDPPortalTypeUnknown,
		AFDPPortalTypeAVE,
		AFDPPortalTypeQuark,
	}
	
	public enum ProductKind
	{
		Issue(0),
		Subscription(1),
		/**
		 * Unknown uses 1000 so it never collides with the 0 and 1 kinds.
		 */
		Unknown(1000);
		
		/**
		 * Type of the product kind
		 */
		private int _productKind;
		
		
		/**
		 * Constructor
		 *
		 * @param productKind <int> value of the product kind
		 */
		private ProductKind(int productKind)
		{
			_productKind = productKind;
		}
		
		
		/**
		 * Getter of _productKind
		 *
		 * @return Type of the product kind
		 */
		public int getProductKind()
		{
			return _productKind;
		}
		
		
		/**
		 * Get the product kind by the product identifier
		 *
		 * @param identifier <String>
		 */
		public static ProductKind getProductKind(String identifier)
		{
			ProductKind kind = ProductKind.Unknown;
			// Any identifier other than "ISSUE_PRODUCT" becomes Subscription, never Unknown. A
			// null identifier throws.
			if (identifier.contentEquals("ISSUE_PRODUCT"))
			{
				kind = ProductKind.Issue;
			}
			else
			{
				kind = ProductKind.Subscription;
			}
			
			return kind;
		}
		
		
		/**
		 * Get the product kind by the product kind identifier
		 *
		 * @param productKind <int>
		 */
		public static ProductKind getProductKind(int productKind)
		{
			ProductKind productKindEnum = Unknown;
			// Integers other than 0 and 1 give Unknown.
			switch (productKind)
			{
				case 0:
					productKindEnum = ProductKind.Issue;
					break;
				case 1:
					productKindEnum = ProductKind.Subscription;
					break;
			}
			
			return productKindEnum;
		}
	}
	
	
	public enum IssueAvailability
	{
		/**
		 * The values are bit flags 1, 2, 4 and 8. All is 21 = 16 + 4 + 1, not the union 15 of the
		 * four flags.
		 */
		Unknown(0),
		SoldOut(1),
		RemoveFromSale(2),
		ComingSoon(4),
		ReadyForSale(8),
		All(21);
		
		/**
		 * Issue availability value
		 */
		private int _issueAvailability;
		
		
		/**
		 * Constructor
		 *
		 * @param availabilityType <int>
		 */
		private IssueAvailability(int availabilityType)
		{
			_issueAvailability = availabilityType;
		}
		
		
		/**
		 * Getter of _issueAvailability
		 *
		 * @return _issueAvailability
		 */
		public int getIssueAvailability()
		{
			return _issueAvailability;
		}
		
		
		/**
		 * Get issue availability from string
		 *
		 * @param availabbilityID <String>
		 * @return issue availability <IssueAvailability>
		 */
		public static IssueAvailability getIssueAvailability(String availabbilityID)
		{
			IssueAvailability issueAvailabilityEnum = Unknown;
			// Matching ignores case. Unknown names give Unknown, and a null name throws.
			if (availabbilityID.equalsIgnoreCase("SoldOut"))
				issueAvailabilityEnum = SoldOut;
			else if (availabbilityID.equalsIgnoreCase("RemoveFromSale"))
				issueAvailabilityEnum = RemoveFromSale;
			else if (availabbilityID.equalsIgnoreCase("ComingSoon"))
				issueAvailabilityEnum = ComingSoon;
			else if (availabbilityID.equalsIgnoreCase("ReadyForSale"))
				issueAvailabilityEnum = ReadyForSale;
			else if (availabbilityID.equalsIgnoreCase("All"))
				issueAvailabilityEnum = All;
			
			return issueAvailabilityEnum;
		}
		
		
		/**
		 * Get issue availability from int
		 *
		 * @param availabbilityID <int>
		 * @return issue availability <IssueAvailability>
		 */
		public static IssueAvailability getIssueAvailability(int availabbilityID)
		{
			IssueAvailability issueAvailabilityEnum = Unknown;
			// Only the exact listed values map. Combinations such as 3 give Unknown.
			switch (availabbilityID)
			{
				case 1:
					issueAvailabilityEnum = SoldOut;
					break;
				case 2:
					issueAvailabilityEnum = RemoveFromSale;
					break;
				case 4:
					issueAvailabilityEnum = ComingSoon;
					break;
				case 8:
					issueAvailabilityEnum = ReadyForSale;
					break;
				case 21:
					issueAvailabilityEnum = All;
					break;
			}
			
			return issueAvailabilityEnum;
		}
		
		
		/**
		 * Get filter code according to issue availability available in object
		 *
		 * @return filterCode <String>
		 */
		public String getFilterCode()
		{
			// The code is four digits for bits 8, 4, 2, 1 in that order. Any of bits 1, 4 or 16
			// forces "1111", so SoldOut, ComingSoon and All give "1111". ReadyForSale gives
			// "1000", RemoveFromSale "0010", Unknown "0000".
			String filterCode = "1111";
			
			if ((_issueAvailability & (1 + 4 + 16)) == 0)
				filterCode = "" + ((_issueAvailability & 8) != 0 ? 1 : 0) + "" + ((_issueAvailability & 4) != 0 ? 1 : 0) + ""
									 + ((_issueAvailability & 2) != 0 ? 1 : 0) + "" + ((_issueAvailability & 1) != 0 ? 1 : 0);
			
			return filterCode;
		}
	}
	
	
}
