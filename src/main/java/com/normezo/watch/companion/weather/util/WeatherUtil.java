/*
 * Turns weather values from the cloud beans into display strings and maps weather condition codes.
 * Every formatter returns null when its input is null, unparseable, or outside the ranges it
 * handles, so callers must expect null. formatUV, formatWindDirection and formatWindSpeed call
 * isGlobal, which reads the app locale through AppUtil, to choose English text over the Chinese
 * labels. formatWindSpeed also checks Config.isOversea before converting units. toOurWeatherCode
 * translates the incoming code numbering, the same numbering formatWeather labels, into a separate
 * set of codes.
 */
package com.normezo.watch.companion.weather.util;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.cloud.bean.CloudWeatherForecast;
import com.normezo.watch.companion.cloud.bean.CloudWeatherRealtime;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.FormatUtil;
import com.normezo.watch.companion.util.UnitUtil;

/**
 * Stateless holder of static helpers; the private constructor keeps it from being instantiated.
 */
public final class WeatherUtil {

    private WeatherUtil() {}

    /**
     * Joins value and unit with no separator, so value 65 and unit % give "65%".
     */
    public static String formatHumidity(CloudWeatherRealtime.UnitValue humidity) {
        if (humidity == null) return null;

        StringBuilder sb = new StringBuilder();
        sb.append(humidity.getValue());
        sb.append(humidity.getUnit());
        return sb.toString();
    }

    /**
     * Returns a range such as "18℃~25℃" for from 18 and to 25. Only the Celsius sign is accepted
     * as the unit; any other unit, including null, makes equalsIgnoreCase false and the method
     * returns null.
     */
    public static String formatTemperature(String unit, CloudWeatherForecast.FromTo temperature) {
        if (temperature == null || !"℃".equalsIgnoreCase(unit)) return null;

        StringBuilder sb = new StringBuilder();
        sb.append(temperature.getFrom()).append(unit).append("~").append(temperature.getTo()).append(unit);
        return sb.toString();
    }

    /**
     * Buckets a UV index into five levels by inclusive integer ranges: 0–2, 3–4, 5–6, 7–9 and 10
     * or more. Negative values match no branch and return null. For example uv 8 falls in 7–9. The
     * English text is "Strong" for both 5–6 and 7–9, so English output has four distinct words
     * where the Chinese has five.
     */
    public static String formatUV(final Context context, int uv) {
        String uvLevel = null;

        // Computed once up front so each branch can overwrite its Chinese label with the English
        // one.
        boolean isGlobal = isGlobal(context);
        if (uv >= 0 && uv <= 2) {
            uvLevel = "最弱";
            if (isGlobal) {
                uvLevel = "Weakest";
            }
        } else if (3 <= uv && uv  <= 4) {
            uvLevel = "弱";
            if (isGlobal) {
                uvLevel =  "Weak";
            }
        } else if (5 <= uv && uv <= 6) {
            uvLevel =  "较强";
            if (isGlobal) {
                uvLevel =  "Strong";
            }
        } else if (7 <= uv && uv <= 9) {
            uvLevel = "强";
            if (isGlobal) {
                uvLevel =  "Strong";
            }
        } else if (uv >= 10) {
            uvLevel = "很强";
            if (isGlobal) {
                uvLevel = "VeryStrong";
            }
        }

        return uvLevel;
    }

    /**
     * Maps a weather code to its Chinese label. The handled codes are 0 to 32, then 49, 53 to 58
     * and 99; any other value, including the -1 that toOurWeatherCode returns for unknown input,
     * yields null. The numbering matches the input side of toOurWeatherCode, not its output: code
     * 3 here has the same label that toOurWeatherCode turns into 5.
     */
    public static String formatWeather(int weather) {
        String weatherStr;
        switch (weather) {
            case 0:
                weatherStr =  "晴";
                break;
            case 1:
                weatherStr =  "多云";
                break;
            case 2:
                weatherStr =  "阴";
                break;
            case 3:
                weatherStr =  "阵雨";
                break;
            case 4:
                weatherStr =  "雷阵雨";
                break;
            case 5:
                weatherStr =  "冰雹";
                break;
            case 6:
                weatherStr =  "雨夹雪";
                break;
            case 7:
                weatherStr =  "小雨";
                break;
            case 8:
                weatherStr =  "中雨";
                break;
            case 9:
                weatherStr =  "大雨";
                break;
            case 10:
                weatherStr =  "暴雨";
                break;
            case 11:
                weatherStr =  "大暴雨";
                break;
            case 12:
                weatherStr =  "特大暴雨";
                break;
            case 13:
                weatherStr =  "阵雪";
                break;
            case 14:
                weatherStr =  "小雪";
                break;
            case 15:
                weatherStr =  "中雪";
                break;
            case 16:
                weatherStr =  "大雪";
                break;
            case 17:
                weatherStr =  "暴雪";
                break;
            case 18:
                weatherStr =  "雾";
                break;
            case 19:
                weatherStr =  "冻雨";
                break;
            case 20:
                weatherStr =  "沙尘暴";
                break;
            case 21:
                weatherStr =  "小到中雨";
                break;
            case 22:
                weatherStr =  "中到大雨";
                break;
            case 23:
                weatherStr =  "大到暴雨";
                break;
            case 24:
                weatherStr =  "暴雨到大暴雨";
                break;
            case 25:
                weatherStr =  "大暴雨到特大暴雨";
                break;
            case 26:
                weatherStr =  "小到中雪";
                break;
            case 27:
                weatherStr =  "中到大雪";
                break;
            case 28:
                weatherStr =  "大到暴雪";
                break;
            case 29:
                weatherStr =  "浮尘";
                break;
            case 30:
                weatherStr =  "扬沙";
                break;
            case 31:
                weatherStr =  "强沙尘暴";
                break;
            case 32:
                weatherStr =  "浓雾";
                break;
            case 49:
                weatherStr =  "强浓雾";
                break;
            case 53:
                weatherStr =  "霾";
                break;
            case 54:
                weatherStr =  "中度霾";
                break;
            case 55:
                weatherStr =  "中度霾";
                break;
            case 56:
                weatherStr =  "严重霾";
                break;
            case 57:
                weatherStr =  "大雾";
                break;
            case 58:
                weatherStr =  "特强浓雾";
                break;
            // 99 is also the value toOurWeatherCode substitutes for a string it cannot parse.
            case 99:
                weatherStr =  "无";
                break;
            default:
                weatherStr = null;
        }

        return weatherStr;
    }

    /**
     * Converts a bearing in degrees into one of eight compass sectors, each 45 degrees wide and
     * centred on a cardinal or intercardinal direction, so 45 gives NE and 350 gives N. Only a
     * unit of exactly "°" is handled; any other unit returns null. The values 360 and 361 are
     * treated as special markers rather than bearings, so 360 does not mean north.
     */
    public static String formatWindDirection(final Context context, CloudWeatherRealtime.UnitValue direction) {
        if (direction == null) return null;

        String windDirStr = null;    //风向

        // equals is called on the literal, so a null unit simply fails the check instead of
        // throwing.
        if ("°".equals(direction.getUnit())) {
            float windDir;
            try {
                windDir = Float.valueOf(direction.getValue());
            } catch (Exception e) {
                // -1 lies outside every range below, so an unparseable value ends up returning
                // null.
                windDir = -1;
                e.printStackTrace();
            }

            boolean isGlobal = isGlobal(context);
            // These exact-value checks come before the north sector, whose upper bound stops short
            // of 360, so the markers never reach the sector tests.
            if (windDir == 360.0f) {
                windDirStr = "微风";
                if (isGlobal) {
                    windDirStr = "Breeze";
                }
            } else if (windDir == 361.0F) {
                windDirStr = "旋转风";
                if (isGlobal) {
                    windDirStr = "Rotating";
                }
            } else if ((windDir > 337.5 && windDir < 360.0F) || (windDir >= 0 && windDir < 22.5)) {
                windDirStr = "北风";
                if (isGlobal) {
                    windDirStr = "N";
                }
            } else if (windDir >= 22.5 && windDir <= 67.5) {
                windDirStr = "东北风";
                if (isGlobal) {
                    windDirStr = "NE";
                }
            } else if (windDir > 67.5 && windDir < 112.5) {
                windDirStr = "东风";
                if (isGlobal) {
                    windDirStr = "E";
                }
            } else if (windDir >= 112.5 && windDir <= 157.5) {
                windDirStr = "东南风";
                if (isGlobal) {
                    windDirStr = "SE";
                }
            } else if (windDir > 157.5 && windDir < 202.5) {
                windDirStr = "南风";
                if (isGlobal) {
                    windDirStr = "S";
                }
            } else if (windDir >= 202.5 && windDir <= 247.5) {
                windDirStr = "西南风";
                if (isGlobal) {
                    windDirStr = "SW";
                }
            } else if (windDir > 247.5 && windDir < 292.5) {
                windDirStr = "西风";
                if (isGlobal) {
                    windDirStr = "W";
                }
            } else if (windDir >= 292.5 && windDir <= 337.5) {
                windDirStr = "西北风";
                if (isGlobal) {
                    windDirStr = "NW";
                }
            }
        }

        return windDirStr;
    }

    /**
     * Formats a wind speed differently by locale. A negative or unparseable value returns null.
     * For a global locale the raw value and unit are echoed, except that km/h on an oversea build
     * is passed through UnitUtil.kmToMi and suffixed with mph. For a CN locale only km/h is
     * accepted and the speed is mapped to a wind force level; any other unit returns null.
     */
    public static String formatWindSpeed(final Context context, CloudWeatherRealtime.UnitValue speed) {
        if (speed == null) return null;

        String windSpeedStr = null;  //风速

        // Starts at -1 so a parse failure falls through to the negative check below and returns
        // null.
        float windSpeed = -1;
        try {
            windSpeed = Float.valueOf(speed.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (windSpeed < 0) return null;

        if (isGlobal(context)) {
            // Conversion needs both conditions; km/h on a non-oversea build, or any other unit,
            // keeps the original text.
            if ("km/h".equalsIgnoreCase(speed.getUnit()) && Config.isOversea()) {  //如果是海外版就需要单位换算
                StringBuilder sb = new StringBuilder();
                sb.append(FormatUtil.in(UnitUtil.kmToMi(windSpeed)).scale(1).out()).append("mph");
                windSpeedStr = sb.toString();
            } else {
                StringBuilder sb = new StringBuilder();
                // Uses the original string from the bean rather than the parsed float, so the
                // value keeps the formatting it arrived with.
                sb.append(speed.getValue()).append(speed.getUnit());
                windSpeedStr = sb.toString();
            }
        } else {
            // Levels are half-open bands [low, high), so a speed on a boundary goes to the higher
            // level: 12.0 gives level 3, 11.9 gives level 2, and anything from 117 upward is the
            // top level.
            if ("km/h".equalsIgnoreCase(speed.getUnit())) {
                if (windSpeed < 1.0f && windSpeed >= 0)    //风速小于1.0f为微风
                    windSpeedStr = "微风";
                else if (windSpeed >= 1.0f && windSpeed < 6.0f) //风速在1~6之间为1级
                    windSpeedStr = "1级";
                else if (windSpeed >= 6.0f && windSpeed < 12.0f) //风速在6~12之间为2级
                    windSpeedStr = "2级";
                else if (windSpeed >= 12.0f && windSpeed < 20.0f) //风速在12~20之间为3级
                    windSpeedStr = "3级";
                else if (windSpeed >= 20.0f && windSpeed < 29.0f) //风速在20~29之间为4级
                    windSpeedStr = "4级";
                else if (windSpeed >= 29.0f && windSpeed < 39.0f) //风速在29~39之间为5级
                    windSpeedStr = "5级";
                else if (windSpeed >= 39.0f && windSpeed < 50.0f) //风速在39~50之间为6级
                    windSpeedStr = "6级";
                else if (windSpeed >= 50.0f && windSpeed < 62.0f) //风速在50~62之间为7级
                    windSpeedStr = "7级";
                else if (windSpeed >= 62.0f && windSpeed < 75.0f) //风速在62~75之间为8级
                    windSpeedStr = "8级";
                else if (windSpeed >= 75.0f && windSpeed < 89.0f) //风速在75~89之间为9级
                    windSpeedStr = "9级";
                else if (windSpeed >= 89.0f && windSpeed < 103.0f) //风速在89~103之间为10级
                    windSpeedStr = "10级";
                else if (windSpeed >= 103.0f && windSpeed < 117.0f) //风速在103~117之间为11级
                    windSpeedStr = "11级";
                else if (windSpeed >= 117.0f) //风速不小于117为12级及以上
                    windSpeedStr = "12级及以上";
            }
        }

        return windSpeedStr;
    }

    /**
     * True when the locale string is non-empty and does not contain "CN"; an empty or null locale
     * counts as not global, so formatters fall back to Chinese. The test is a substring match, so
     * a locale string with CN anywhere in it is treated as domestic.
     */
    public static boolean isGlobal(Context context) {
        String locale = AppUtil.getLocaleStr(context);
        return !TextUtils.isEmpty(locale) && !locale.contains("CN");
    }


    /**
     * Translates a numeric code string into this app's own code set. An unparseable string is
     * replaced by 99, which has no case, so it returns -1 like any other unlisted code. Several
     * inputs collapse to one output: 10, 11, 23 and 24 all give 10, and 18, 32, 49, 57 and 58 all
     * give 3, so the mapping cannot be reversed.
     */
    public static int toOurWeatherCode(String theirCodeString) {
        int inCode;
        try {
            inCode = Integer.valueOf(theirCodeString);
        } catch (Exception e) {
            e.printStackTrace();
            inCode = 99;
        }

        // Stays -1 when no case matches, since the switch has no default.
        int ourCode = -1;

        switch (inCode) {
            case 0:
                /* 晴 */
                ourCode = 0;
                break;

            case 1:
                /* 多云 */
                ourCode = 1;
                break;
            case 2:
                /* 阴 */
                ourCode = 2;
                break;
            case 3:
                /* 阵雨 */
                ourCode = 5;
                break;
            case 4:
                /* 雷阵雨 */
                ourCode = 6;
                break;
            case 5:
                /* 冰雹 */
                ourCode = 14;
                break;
            case 6:
                /* 雨夹雪 */
                ourCode = 12;
                break;
            case 7:
            case 301:
                /* 小雨 */
                ourCode = 7;
                break;
            // Combined range codes such as 21 share an output with a single-intensity code, here
            // 8.
            case 21:
            case 8:
                /* 中雨 */
                ourCode = 8;
                break;
            case 22:
            case 9:
                /* 大雨 */
                ourCode = 9;
                break;
            case 23:
            case 24:
            case 10:
            case 11:
                /* 暴雨 */
                ourCode = 10;
                break;
            case 25:
            case 12:
                /* 大暴雨 */
                ourCode = 11;
                break;
            case 13:
                /* 阵雪 */
                ourCode = 19;
                break;
            case 33:
            case 14:
                /* 小雪 */
                ourCode = 15;
                break;
            case 26:
            case 15:
                /* 中雪 */
                ourCode = 16;
                break;
            case 27:
            case 16:
                /* 大雪 */
                ourCode = 17;
                break;
            case 28:
            case 17:
                /* 暴雪 */
                ourCode = 18;
                break;
            case 32:
            case 18:
                /* 雾 */
                ourCode = 3;
                break;
            case 19:
                /* 冻雨 */
                ourCode = 13;
                break;
            case 20:
                /* 沙尘暴 */
                ourCode = 22;
                break;
            case 54:
            case 55:
            case 56:
            case 53:
                /* 霾 */
                ourCode = 4;
                break;
            case 49:
            case 57:
            case 58:
                /* 强浓雾 */
                ourCode = 3;
                break;
            case 29:
                /* 浮尘 */
                ourCode = 20;
                break;
            case 30:
                /* 扬沙 */
                ourCode = 21;
                break;
            case 31:
                /* 强沙尘暴 */
                ourCode = 23;
                break;
        }

        return ourCode;
    }
}
