/*
 * Turns an Android SignalStrength snapshot into a bar level from 0 to 4. The constructor reads the
 * LTE RSRP, signal strength and RSSNR once. It first splits SignalStrength.toString() on spaces
 * and, if that throws, reads the CellSignalStrengthLte entries on API 29 and later. getLevel then
 * branches on isGsm: GSM phones try the LTE grade first and fall back to the GSM ASU grade, while
 * other phones combine the CDMA and EVDO grades. Each grader sorts raw readings into buckets by
 * fixed thresholds and, where it has two readings, keeps the lower level.
 */
package com.pritatia.game.util;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;

public class MySignalStrength { 
    public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;  
    public static final int SIGNAL_STRENGTH_POOR = 1;  
    public static final int SIGNAL_STRENGTH_MODERATE = 2;  
    public static final int SIGNAL_STRENGTH_GOOD = 3;  
    public static final int SIGNAL_STRENGTH_GREAT = 4;  
      
    /**
     * Snapshot kept for getLevel, whose GSM, CDMA and EVDO graders read it directly, while the LTE
     * values are cached in the fields below at construction.
     */
    private SignalStrength signalStrength;  
      
    private int mLteRsrp;  
    private int mLteSignalStrength;  
    private int mLteRssnr;      
    
    public MySignalStrength(SignalStrength signalStrength) {  
        this.signalStrength = signalStrength;
        String ss = this.signalStrength.toString();
        // LTE values are taken from fixed positions of SignalStrength.toString()
        String[] parts = ss.split(" ");  
        try {  
            // Tokens 9, 8 and 11 are read as RSRP, signal strength and RSSNR; missing tokens or
            // non-numeric text throw into the catch block, which resets all three, so no
            // half-parsed values survive.
            mLteRsrp = Integer.parseInt(parts[9]);  
            mLteSignalStrength = Integer.parseInt(parts[8]);  

            // The RSSNR token can carry text joined by a comma, so only the part before the first
            // comma is parsed.
            mLteRssnr = Integer.parseInt(parts[11].split(",")[0]);
        } catch (Exception e) {  
        	e.printStackTrace();
        	// Android 10 and later print the report in another form: the values come from its LTE
        	// cell in the units above, and stay unknown (99, MAX_VALUE) where it gives none.
        	mLteSignalStrength = 99;
        	mLteRsrp = mLteRssnr = Integer.MAX_VALUE;
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        		// When several LTE entries are reported, each available value from a later entry
        		// overwrites the one from an earlier entry.
        		for (CellSignalStrengthLte lte : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) {
        			if (lte.getRsrp() != CellInfo.UNAVAILABLE) mLteRsrp = lte.getRsrp();
        			// Scaled by 10 to meet the thresholds in getLteLevel; for example, a reading
        			// of 5 becomes 50, which grades GOOD.
        			if (lte.getRssnr() != CellInfo.UNAVAILABLE) mLteRssnr = lte.getRssnr() * 10;
        			// Turns an RSSI in dBm into the ASU scale used by getLteLevel's last fallback;
        			// for example, -73 dBm gives (-73 + 113) / 2 = 20, which grades GREAT.
        			if (lte.getRssi() != CellInfo.UNAVAILABLE) mLteSignalStrength = (lte.getRssi() + 113) / 2;
        		}
        	}
        }  
    }
      
    /**
     * A true LTE grade of 0 looks the same as having no LTE data, so on the GSM branch it still
     * falls back to the GSM grade.
     */
    public int getLevel() {  
        int level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;  
  
        if (signalStrength.isGsm()) {  
            // 如果优先为lte则先采用Lte  
            level = getLteLevel();  
            // 如果Lte返回不可用的情况，还是采用gsm的  
            if(level == SIGNAL_STRENGTH_NONE_OR_UNKNOWN){  
                level = getGsmLevel(); 
            }
        } else {  
            int cdmaLevel = getCdmaLevel();  
            int evdoLevel = getEvdoLevel();  
            if (evdoLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {  
                /* We don't know evdo, use cdma */  
                level = cdmaLevel;  
            } else if (cdmaLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {  
                /* We don't know cdma, use evdo */  
                level = evdoLevel;  
            } else {  
                /* We know both, use the lowest level */  
                level = cdmaLevel < evdoLevel ? cdmaLevel : evdoLevel;  
            }  
        }  
          
        return level;  
    }  
  
    /** 
     * Get lte as level 0..4 
     */  
    private int getLteLevel() {  
        // A value of -1 in the icon levels means the reading was outside its valid window, which
        // differs from a grade of 0; the *_dbm variables hold the grade itself.
        int rssrpIconLevel = -1;  
        int snrIconLevel = -1;  
        int levelRsrp_dbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;  
          
        /* 
        LTE的RSRP（参考信号接收功率），按-44 ~ -140（dBm）分级 
        LTE共有四个颗粒度不一样的信号格数。 
        */  
        if (mLteRsrp <= -44) {  
            // Only an RSRP within -140..-44 sets a grade, so the unknown MAX_VALUE or anything
            // below -140 leaves -1. For example, -100 fails the -85 and -95 checks and grades
            // MODERATE.
            if (mLteRsrp >= -85) { 
                levelRsrp_dbm = SIGNAL_STRENGTH_GREAT; 
                rssrpIconLevel = SIGNAL_STRENGTH_GREAT;  
            } else if (mLteRsrp >= -95) {  
            	levelRsrp_dbm = SIGNAL_STRENGTH_GOOD; 
                rssrpIconLevel = SIGNAL_STRENGTH_GOOD;  
            } else if (mLteRsrp >= -105) {  
            	levelRsrp_dbm = SIGNAL_STRENGTH_MODERATE; 
                rssrpIconLevel = SIGNAL_STRENGTH_MODERATE;  
            } else if (mLteRsrp >= -115) {  
            	levelRsrp_dbm = SIGNAL_STRENGTH_POOR; 
                rssrpIconLevel = SIGNAL_STRENGTH_POOR;  
            } else if (mLteRsrp >= -140) {  
            	levelRsrp_dbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN; 
                rssrpIconLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;  
            }  
        }  
          
        /* 
        LTE的RSSNR（参考信号接收质量）范围是-200 ~  300 
        LTE共有四个颗粒度不一样的信号格数。 
        */   
        int levelSnr_dbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;  
        // RSSNR is graded the same way within -200..300, so MAX_VALUE stays at -1. For example, 50
        // grades GOOD, and -100 grades 0 but still counts as a reading.
        if (mLteRssnr <= 300) {  
            if (mLteRssnr >= 130) { 
            	levelSnr_dbm = SIGNAL_STRENGTH_GREAT;  
            	snrIconLevel = SIGNAL_STRENGTH_GREAT;  
            } else if (mLteRssnr >= 45) {
            	  levelSnr_dbm = SIGNAL_STRENGTH_GOOD; 
                snrIconLevel = SIGNAL_STRENGTH_GOOD;  
            } else if (mLteRssnr >= 10) {  
            	levelSnr_dbm = SIGNAL_STRENGTH_MODERATE; 
                snrIconLevel = SIGNAL_STRENGTH_MODERATE;  
            } else if (mLteRssnr >= -30) {  
            	levelSnr_dbm = SIGNAL_STRENGTH_POOR; 
                snrIconLevel = SIGNAL_STRENGTH_POOR;  
            } else if (mLteRssnr >= -200) {  
            	levelSnr_dbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN; 
                snrIconLevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;  
            }  
        }  
          
        int ret = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        if(snrIconLevel != -1 && rssrpIconLevel != -1){  
        	// When both readings are present the weaker one wins: RSRP -90 (GOOD, 3) and RSSNR 20
        	// (MODERATE, 2) give 2.
        	ret = levelRsrp_dbm < levelSnr_dbm ? levelRsrp_dbm : levelSnr_dbm;
        } else if(snrIconLevel != -1) {  
        	ret = snrIconLevel;
        } else if(rssrpIconLevel != -1) {  
        	ret = rssrpIconLevel;
        }  else {   
    		/** 
             * RSRP和RSSNR都不可用时，按LTE信号强度分级 
             */  
            if (mLteSignalStrength <= 63) {  
                // This path runs only when neither reading is in range; the unknown value 99 is
                // above 63 and leaves the result at 0, as do negative values.
                if (mLteSignalStrength >= 12) {  
                	ret = SIGNAL_STRENGTH_GREAT; 
                } else if (mLteSignalStrength >= 8) {  
                	ret = SIGNAL_STRENGTH_GOOD; 
                } else if (mLteSignalStrength >= 5) {  
                	ret = SIGNAL_STRENGTH_MODERATE; 
                } else if (mLteSignalStrength >= 0) {  
                	ret = SIGNAL_STRENGTH_POOR; 
                }   
            }  
        }
        return ret;
    }  
  
    /** 
     * Get signal level as an int from 0..4 
     */  
    private int getGsmLevel() {  
        int level;  
          
        /** 
         * ASU 信号的强度 dbm=-113 + 2*ASU 
         */  
        int asu = signalStrength.getGsmSignalStrength();  
          
        /** 
         * ASU值范围 0 到 31 或 99（未知） 
         */  
        if (asu <= 2 || asu == 99) {  
        	// ASU 99 means unknown and 0..2 count as no signal; for example, ASU 10 (about -93
        	// dBm) grades GOOD.
        	level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        } else if (asu >= 12) {  
        	level = SIGNAL_STRENGTH_GREAT; 
        } else if (asu >= 8) {  
        	level = SIGNAL_STRENGTH_GOOD; 
        } else if (asu >= 5) {  
        	level = SIGNAL_STRENGTH_MODERATE; 
        } else {  
            level = SIGNAL_STRENGTH_POOR;
        }  
        return level;  
    }  
  
    /** 
     * Get cdma as level 0..4 
     */  
    private int getCdmaLevel() {  
        // The dBm and Ec/Io readings are graded separately and the lower grade is kept; for
        // example, -80 dBm (GOOD) with Ec/Io -140 (POOR) gives POOR.
        final int cdmaDbm = signalStrength.getCdmaDbm();  
        final int cdmaEcio = signalStrength.getCdmaEcio();  
        int levelDbm;  
        int levelEcio;  
  
        if (cdmaDbm >= -75) {  
        	levelDbm = SIGNAL_STRENGTH_GREAT; 
        } else if (cdmaDbm >= -85) {
        	levelDbm = SIGNAL_STRENGTH_GOOD;
        } else if (cdmaDbm >= -95) {  
        	levelDbm = SIGNAL_STRENGTH_MODERATE; 
        } else if (cdmaDbm >= -100) {  
        	levelDbm = SIGNAL_STRENGTH_POOR; 
        } else {  
        	levelDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN; 
        }
        
        if (cdmaEcio >= -90) {  
        	levelEcio = SIGNAL_STRENGTH_GREAT;
        } else if (cdmaEcio >= -110) {  
        	levelEcio = SIGNAL_STRENGTH_GOOD;
        } else if (cdmaEcio >= -130) {  
        	levelEcio = SIGNAL_STRENGTH_MODERATE; 
        } else if (cdmaEcio >= -150) {  
        	levelEcio = SIGNAL_STRENGTH_POOR;
        } else { 
        	levelEcio = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }
          
        /* Use the worse (lower) of the two values */  
        return levelDbm < levelEcio ? levelDbm : levelEcio;  
    }  
  
    /** 
     * Get Evdo as level 0..4 
     */  
    public int getEvdoLevel() {  
        int levelEvdoDbm;  
        int levelEvdoSnr;  
        
        /** 
         * Use Evdo 
         */  
        int evdoDbm = signalStrength.getEvdoDbm();  
        int evdoSnr = signalStrength.getEvdoSnr();  
  
        // The same scheme with EVDO thresholds; for example, -80 dBm (MODERATE) with SNR 6 (GOOD)
        // gives MODERATE.
        if (evdoDbm >= -65) {  
        	levelEvdoDbm = SIGNAL_STRENGTH_GREAT;
        } else if (evdoDbm >= -75) {  
        	levelEvdoDbm = SIGNAL_STRENGTH_GOOD;
        } else if (evdoDbm >= -90) {  
        	levelEvdoDbm = SIGNAL_STRENGTH_MODERATE;
        } else if (evdoDbm >= -105) {  
        	levelEvdoDbm = SIGNAL_STRENGTH_POOR;
        } else { 
        	levelEvdoDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN; 
        }
          
        if (evdoSnr >= 7) {  
        	levelEvdoSnr = SIGNAL_STRENGTH_GREAT;
        } else if (evdoSnr >= 5) {  
        	levelEvdoSnr = SIGNAL_STRENGTH_GOOD; 
        } else if (evdoSnr >= 3) {  
        	levelEvdoSnr = SIGNAL_STRENGTH_MODERATE; 
        } else if (evdoSnr >= 1) {  
        	levelEvdoSnr = SIGNAL_STRENGTH_POOR;
        } else { 
        	levelEvdoSnr = SIGNAL_STRENGTH_NONE_OR_UNKNOWN; 
        }
          
        /* Use the worse (lower) of the two values */  
        return levelEvdoDbm < levelEvdoSnr ? levelEvdoDbm : levelEvdoSnr;
    }  
}
