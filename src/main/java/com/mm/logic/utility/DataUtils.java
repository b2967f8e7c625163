/*
 * Stateless helpers that check e-mail addresses and passwords, convert between strings and
 * fixed-width zero-padded byte or char buffers, GZIP-compress byte arrays, pack index lists into
 * 32-bit bitmasks and back, pick display text for push alarm types, and convert device records to
 * and from JSON. compressBytes and decompressBytes wrap byte arrays in memory streams and hand
 * them to gzipCompress and gzipDecompress. deviceInfoToJson and parseDeviceInfo use the same JSON
 * keys and undo each other's playback-stream offset. validatePasswordPair relies on
 * hasChinesePunctuation for part of its forbidden-character check. No state is shared, and each
 * regular expression is compiled on every call.
 */
package com.mm.logic.utility;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import com.mm.data.DeviceInfo;
import com.mm.data.ModuleDeviceInfo;
import com.mm.logic.R;

/**
 * 数据操作工具类. 
 *
 */
public class DataUtils
{
    /**
     * 检测字符串是否是合法的email地址.
     * 
     * @param email String
     * @return boolean
     */
    public static boolean isValidEmail(String email)
    {
        String regExp = "^[a-z0-9A-Z][\\w\\._]*[a-z0-9A-Z]+@[a-z0-9A-Z-_]+\\.([A-Za-z]{2,4})";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }
    
    /**
     * 字符串转化为Bytes.
     * 
     * @param str String
     * @param trimStr String
     * @param maxLen int
     * @return byte[]
     */
    public static byte[] stringToBytes(String str, String trimStr, int maxLen)
    {
        byte[] strBytes = null;
        try
        {
            // The buffer is always maxLen bytes; positions past the encoded text stay zero, which
            // bytesToString later treats as the end of the string.
            strBytes = new byte[maxLen];
            // trimStr is the charset name given to getBytes; the encoded length must not exceed
            // maxLen or the copy loop throws ArrayIndexOutOfBoundsException. Example: "ab" in
            // UTF-8 with maxLen 4 gives {0x61, 0x62, 0, 0}.
            byte[] strtemp = str.getBytes(trimStr);
            for (int i = 0; i < strtemp.length; i++)
            {
                strBytes[i] = strtemp[i];
            }
            
            return strBytes;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // An unknown charset name returns null rather than a partly filled buffer.
            strBytes = null;
        }

        return strBytes;
    }

    /**
     * Bytes转化为字符串.
     * 
     * @param sectionZero byte[]
     * @return String
     */
    public static String bytesToString(byte[] sectionZero)
    {
        String procName = "";
        try
        {
            procName = new String(sectionZero, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Cuts at the first NUL character, so a zero-padded field such as {0x61, 0x62, 0, 0}
        // yields "ab"; text without a NUL is returned whole.
        int index = procName.indexOf(0);
        String retprocName = procName;

        if (index != -1)
        {
            retprocName = procName.substring(0, index);
        }

        return retprocName;
    }

    /**
     * 字符转化为字符数组.
     * @param str String
     * @param trimStr String
     * @return char[]
     */
    public static char[] stringToCharArray(String str, String trimStr)
    {
        char[] result = null;
        try
        {
            byte[] strBytes = str.getBytes(trimStr);
            // Always 16 chars, with unused slots left as zero chars; more than 16 encoded bytes
            // throws ArrayIndexOutOfBoundsException, and an unknown charset returns null.
            result = new char[16];
            
            for (int i = 0; i < strBytes.length; i++)
            {
                // Each byte is cast directly, so a byte of 0x80 or above sign-extends to a char in
                // the 0xFF80 to 0xFFFF range rather than its unsigned value.
                result[i] = (char) strBytes[i];
            }
        } 
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Byte转化为Bits.
     * 
     * @param result byte
     * @return byte[] 8位，高位在前
     */
    public static byte[] byteToBits(byte result)
    {
        byte[] btBit = new byte[8];
        // Filling from index 7 down puts the most significant bit at index 0; for example 0x05
        // gives {0,0,0,0,0,1,0,1}. Sign extension on negative bytes does not matter because only
        // the lowest bit is read after at most seven shifts.
        for (int j = btBit.length - 1; j >= 0; j--)
        {
            btBit[j] = (byte) (result & 0x1);
            result = (byte) (result >> 1);
        }
        return btBit;
    }
    
    /**
     * 校验两次输入的密码：须一致、不含非法字符、长度大于等于8位，且不能只含数字、大写字母、小写字母和特殊字符中的一种.
     * 
     * @param password1 String
     * @param password2 String
     * @return int
     */
    public static int validatePasswordPair(String password1, String password2)
    {
        // Each character of password1 is counted as digit, lower-case, upper-case or other, the
        // last being the remainder.
        int lenNum = 0;
        int lenUpcase = 0;
        int lenLowcase = 0;
        int lenOtherChar = 0;

        int len = password1.length();
        for (int i = 0; i < len; i++)
        {
            if (Character.isDigit(password1.charAt(i)))
            {
                lenNum++;
            }
            else if (Character.isLowerCase(password1.charAt(i)))
            {
                lenLowcase++;
            }
            else if (Character.isUpperCase(password1.charAt(i)))
            {
                lenUpcase++;
            }
        }
        lenOtherChar = len - lenLowcase - lenUpcase - lenNum;
        
        // 密码不一致 60001
        if (!(password1.equals(password2)))
        {
            // Checks run in a fixed order, so a mismatched pair reports 60001 even if it also has
            // forbidden characters or is too short.
            return 60001;
        }
        else
        {
            // 含有“space、'、"、;、:、&”或中文标点 60002
            boolean isContain = password1.contains(" ") || password1.contains("'") 
                || password1.contains("\"") || password1.contains(";")
                || password1.contains(":") || password1.contains("&")
                || hasChinesePunctuation(password1);
            // hasChinesePunctuation also matches CJK ideographs, so any Chinese character in the
            // password leads to 60002 as well.
            if (isContain)
            {
                return 60002;
            }
            else
            {
                // 大于等于8位，且包含至少两种字符
                int residue = lenOtherChar;
                // Length must be at least 8 and no single class may cover every character.
                // Example: "abcdefgh" has lenLowcase equal to len and returns 60003, "abcdefg1"
                // returns 60000, and an empty pair returns 60003 because its length is 0.
                int bFlag = ((len >= 8) && (lenNum != len) && (lenLowcase != len)
                        && (lenUpcase != len) && (residue != len))
                        ? 60000 : 60003;
                
                // 长度不足或只含一种字符 60003
                return bFlag;
            }
        }
    }
    
    /**
     * 判断字符串是不是含有中文标点符号.
     * 
     * @param str String
     * @return boolean
     * @throws PatternSyntaxException
     */
    public static boolean hasChinesePunctuation(String str)
            throws PatternSyntaxException
    {
        // The class holds the ideograph block U+4E00 to U+9FA5 plus the listed full-width
        // punctuation; find() returns true if any single character matches.
        String regExp = "[\\u4e00-\\u9fa5。；，：“”（）、？《》]";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }
    
    /**
     * 判断字符串是不是含有非法字符。true表示不含非法字符.
     * 
     * @param str String
     * @return boolean
     * @throws PatternSyntaxException
     */
    public static boolean hasNoSpecialChars(String str)
    {
        // Returns true only when none of the listed ASCII or full-width symbols occur; characters
        // left out of the class, such as '.', '-', '_', space and the ASCII double quote, pass.
        String regExp = "[`~!@#$%^&*+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(str);
        return !matcher.find();
    }
    
    /**
     * 获得密码强度等级.
     * 
     * @param password String
     * @return int
     */
    public static int getPasswordStrength(String password)
    {
        int lenNum = 0;
        int lenUpcase = 0;
        int lenLowcase = 0;
        int lenSpec = 0;

        // 统计密码中变化数
        for (int i = 0; i < password.length(); i++)
        {
            if (Character.isDigit(password.charAt(i)))
            {
                lenNum++;
            }
            else if (Character.isLowerCase(password.charAt(i)))
            {
                lenLowcase++;
            }
            else if (Character.isUpperCase(password.charAt(i)))
            {
                lenUpcase++;
            }
        }
        // Anything that is not a digit or a cased letter counts as a symbol, including spaces and
        // CJK characters.
        lenSpec = password.length() - lenLowcase - lenUpcase - lenNum;

        int passLen = password.length();

        int strength = 0;
        // 1. 密码长度
        // 5 分: 小于等于 4 个字符
        // 10 分: 5 到 7 字符
        // 25 分: 大于等于 8 个字符
        strength += ((passLen <= 4) ? 5 
                    : ((passLen <= 7) ? 10
                            : ((passLen >= 8) ? 25 : 0)));

        // 2. 字母
        // 0 分: 没有字母
        // 10 分: 全都是小（大）写字母
        // 20 分: 大小写混合字母
        strength += (((0 == lenLowcase) && (0 == lenUpcase)) ? 0 
                : (((lenLowcase > 0) && (lenUpcase > 0)) ? 20 : 10));

        // 3. 数字
        // 0 分: 没有数字
        // 10 分: 1 个数字
        // 20 分: 大于 1 个数字
        strength += ((1 == lenNum) ? 10 
                : ((lenNum > 1) ? 20 : 0));

        // 4. 符号
        // 0 分: 没有符号
        // 10 分: 1 个符号
        // 25 分: 大于 1 个符号
        strength += ((1 == lenSpec) ? 10 
                : ((lenSpec > 1) ? 25 : 0));

        // 5. 奖励（最多 5 分）
        // 2 分: 包含两种字符
        // 3 分: 包含三种字符
        // 5 分: 大小写字母、数字和符号
        strength += (((lenNum > 0) && (lenLowcase > 0) && (lenUpcase > 0) && (lenSpec > 0)) ? 5 
                : ((((lenNum > 0) ? 1 : 0) 
                        + ((lenLowcase > 0) ? 1 : 0) 
                        + ((lenUpcase > 0) ? 1 : 0)
                        + ((lenSpec > 0) ? 1 : 0) == 3) ? 3 
                        : ((((lenNum > 0) ? 1 : 0) 
                                + ((lenLowcase > 0) ? 1 : 0) 
                                + ((lenUpcase > 0) ? 1 : 0)
                                + ((lenSpec > 0) ? 1 : 0) == 2) ? 2 : 0)));

        // The maximum is 25 + 20 + 20 + 25 + 5 = 95 and an empty string scores 5. Example
        // "Abc12!": length 6 gives 10, mixed case 20, two digits 20, one symbol 10, four kinds 5,
        // total 65.
        return strength;
    }

    /**
     * 用GZIP压缩算法，对字节数组进行压缩.
     * @param inBa 输入字节数组
     * @return outBa 输出字节数组
     * @throws Exception 压缩异常
     */
    public static byte[] compressBytes(byte[] inBa) throws Exception
    {
        byte[] outBa;

        ByteArrayInputStream inByteStream = new ByteArrayInputStream(inBa);
        ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();

        // gzipCompress finishes but does not close outByteStream, so the complete GZIP output,
        // trailer included, is ready for toByteArray right after it returns.
        DataUtils.gzipCompress(inByteStream, outByteStream);

        outBa = outByteStream.toByteArray();

        // 释放IO资源
        outByteStream.flush();
        // Closing in-memory byte array streams has no effect, so these calls do not change the
        // result.
        outByteStream.close();
        inByteStream.close();

        return outBa;
    }
    
    /**
     * 用GZIP压缩算法，对字节数组进行解压缩.
     * 
     * @param inBa 字节数组
     * @return byte[]
     * @throws Exception 解压缩异常
     */
    public static byte[] decompressBytes(byte[] inBa) throws Exception
    {
        byte[] outBa;

        ByteArrayInputStream inByteStream = new ByteArrayInputStream(inBa);
        ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();

        // Input that is not valid GZIP data makes gzipDecompress throw, and the exception
        // propagates to the caller.
        DataUtils.gzipDecompress(inByteStream, outByteStream);
        outBa = outByteStream.toByteArray();

        // 释放IO资源
        outByteStream.flush();
        outByteStream.close();
        inByteStream.close();
        
        return outBa;
    }

    /**
     * 使用GZIP压缩输入流inStream到输出流outStream.
     *
     * @param inStream 输入流
     * @param outStream 输出流
     * @throws Exception 压缩异常
     */
    public static void gzipCompress(InputStream inStream, OutputStream outStream)
            throws Exception
    {
        // The GZIP wrapper is finished rather than closed, so outStream stays open and stays with
        // the caller; without finish() the compressed tail and trailer would not be written.
        GZIPOutputStream outBaGzip = new GZIPOutputStream(outStream);
        // Data is copied in chunks of up to 1024 bytes until read returns -1; an empty input still
        // yields a GZIP header and trailer.
        byte[] buf = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buf, 0, buf.length)) != -1)
        {
            outBaGzip.write(buf, 0, len);
        }

        // 完成压缩
        outBaGzip.finish();
    }

    /**
     * 使用GZIP解压缩输入流inStream到输出流outStream.
     *
     * @param inStream InputStream
     * @param outStream OutputStream
     * @throws Exception 解压缩异常
     */
    public static void gzipDecompress(InputStream inStream, OutputStream outStream)
            throws Exception
    {
        GZIPInputStream inBaGzip = new GZIPInputStream(inStream); // 解压缩用的输入流
        byte[] buf = new byte[1024];
        int len = -1;
        while ((len = inBaGzip.read(buf, 0, buf.length)) != -1)
        {
            outStream.write(buf, 0, len);
        }
        // Closing the GZIP stream also closes inStream, while outStream is left open for the
        // caller.
        inBaGzip.close();
    }
    
    /**
     * 索引数组转换成位图.
     * 
     * @param indexbuffer int[] 索引数组
     * @param bitBuf int[] 输出位图
     * @return int[] 位图
     */
    public static int[] indicesToBitmask(int[] indexbuffer, int[] bitBuf)
    {
        // bitBuf is cleared and reused as the output, so the returned array is the same one passed
        // in.
        int bufLen = bitBuf.length;

        // 将输入位图清0
        for (int i = 0; i < bufLen; i++)
        {
            bitBuf[i] = 0;
        }

        for (int i = 0; i < indexbuffer.length; i++)
        {
            // 索引所在的int下标
            int index = indexbuffer[i] / 32;
            // 索引在该int中的位
            int bitMap = indexbuffer[i] % 32;
            // Index i sets bit i % 32 of word i / 32; for example 37 sets bit 5 of bitBuf[1],
            // making it 0x20. Indices must lie between 0 and bitBuf.length * 32 - 1 or the array
            // access throws, and duplicates simply set the same bit again.
            bitBuf[index] = bitBuf[index] | (1 << bitMap);
        }
        return bitBuf;
    }
    
    /**
     * 位图转换成索引数组.
     * 
     * @param bitBuf int[] 位图
     * @return int[] 索引数组
     */
    public static int[] bitmaskToIndices(int[] bitBuf)
    {
        // Sized for the 16 words of 32 bits scanned below, so it can hold every possible set bit;
        // bitBuf must have at least 16 elements.
        int[] indexbuffer = new int[512];
        int idxNum = 0;
        int bitBufSize = 32;

        // 依次检查位图前16个int的每一位
        for (int m = 0; m < 16; m++)
        {
            for (int j = 0; j < bitBufSize; j++)
            {
                // 1 << 31 is negative, but the AND still isolates bit 31, so index m * 32 + 31 is
                // found too. Indices come out in ascending order; for example bitBuf[1] == 0x20
                // with all other words zero yields {37}.
                if (((1 << j) & bitBuf[m]) != 0)
                {
                    indexbuffer[idxNum] = m * bitBufSize + j;
                    idxNum++;
                }
            }
        }

        int[] setBitIndexes = new int[idxNum];
        // Trims to the number of bits actually found, so an all-zero mask returns an empty array.
        System.arraycopy(indexbuffer, 0, setBitIndexes, 0, idxNum);
        return setBitIndexes;
    }
    
    private static final int bufSize16 = 16;
    
    /**
     * Exact type names are tested first and the three substring tests (AlarmNet, NetMonitorAbort,
     * AlarmIPC) last, in that order. Any other value, including an empty one, falls back to the
     * remote_type_alarm_PIR string. R.array.push_type must have at least eight entries because
     * indices up to 7 are read.
     */
    public static final String getPushTypeText(Context context, String type)
    {
        String[] pushTypeString = context.getResources().getStringArray(R.array.push_type);
        String strShowType = "";
        if (type.equals("AlarmLocal"))
        {
            strShowType = pushTypeString[3];
        }
        else if (type.equals("VideoMotion"))
        {
            strShowType = pushTypeString[0];
        }
        else if (type.equals("VideoBlind"))
        {
            strShowType = pushTypeString[1];
        }
        else if (type.equals("StorageNotExist")) // 无卡
        {
            strShowType = pushTypeString[5];
        }
        else if (type.equals("StorageLowSpace")) // 存储空间不足
        {
            strShowType = pushTypeString[6];
        }
        else if (type.equals("StorageFailure")) // 存储失败
        {
            strShowType = pushTypeString[7];
        }
        else if (type.equals("NoAnswerCall")) // 未接
        {
            // NoAnswerCall and CallNoAnswered share entry 4.
            strShowType = pushTypeString[4];
        }
        else if (type.equals("CallNoAnswered")) // 未接
        {
            strShowType = pushTypeString[4];
        }
        else if (type.equals("FaceDetection")) // 人脸捕获
        {
            strShowType = pushTypeString[2];
        }
        else if (type.equals("PreventRemove")) // 防拆报警
        {
            strShowType = context.getString(R.string.push_type_prevent_remove);
        }
        else if (type.equals("ActiveInfrared")) // 红外报警
        {
            strShowType = context.getString(R.string.push_type_active_infrared);
        }
        else if (type.equals("GasSensor")) // 燃气报警
        {
            strShowType = context.getString(R.string.push_type_gas_sensor);
        }
        else if (type.equals("SmokingSensor")) // 烟感报警
        {
            strShowType = context.getString(R.string.push_type_smoking_sensor);
        }
        else if (type.equals("UrgencyButton")) // 紧急按钮报警
        {
            strShowType = context.getString(R.string.push_type_urgency_button);
        }
        else if (type.equals("DoorMagnetism")) // 门磁
        {
            strShowType = context.getString(R.string.push_type_door_magnetism);
        }
        else if (type.equals("Steal")) // 防盗报警
        {
            strShowType = context.getString(R.string.push_type_steal);
        }
        else if (type.equals("Perimeter")) // 周界报警
        {
            strShowType = context.getString(R.string.push_type_perimeter);
        }
        else if (type.equals("DoorBell")) // 门铃报警
        {
            strShowType = context.getString(R.string.push_type_door_bell);
        }
        else if (type.equals("HeatImagingTemper")) // 热成像温度检测报警
        {
            strShowType = context.getString(R.string.push_type_temperature);
        }
        else if (type.equals("FireWarning")) // 火点报警
        {
            strShowType = context.getString(R.string.push_type_firewaring);
        }
        else if (type.equals("VideoUnFocus")) // 虚焦检测
        {
            strShowType = context.getString(R.string.push_type_unfocus_detection);
        }
        else if (type.equals("CrossLineDetection")) // 警戒线报警
        {
            strShowType = context.getString(R.string.push_type_crossLine_detection);
        }
        else if (type.equals("CrossRegionDetection")) // 警戒区报警
        {
            strShowType = context.getString(R.string.push_type_crossregion_detection);
        }
        else if (type.equals("LeftDetection")) // 遗留报警
        {
            strShowType = context.getString(R.string.push_type_left_detection);
        }
        else if (type.equals("TakenAwayDetection")) // 被盗报警
        {
            strShowType = context.getString(R.string.push_type_takenaway_detection);
        }
        else if (type.equals("SceneChange")) // 镜头遮挡
        {
            strShowType = context.getString(R.string.push_type_scenechange);
        }
        else if (type.equals("AudioAnomaly")) // 声音异常
        {
            strShowType = context.getString(R.string.push_type_audio_detection);
        }
        else if (type.contains("AlarmNet")) // 网络异常
        {
            // contains() lets a longer name that includes the keyword match too; a value
            // containing both AlarmNet and AlarmIPC gets the network text because it is tested
            // first.
            strShowType = context.getString(R.string.push_type_net_alarm);
        }
        else if (type.contains("NetMonitorAbort")) // 图像异常（监控轮廓）
        {
            strShowType = context.getString(R.string.push_type_pic_outline);
        }
        else if (type.contains("AlarmIPC")) // 图像异常，外部告警
        {
            strShowType = context.getString(R.string.push_type_pic_outside);
        }
        else
        {
            strShowType = context.getString(R.string.remote_type_alarm_PIR);
        }
        
        return strShowType;
    }

    /**
     * 去掉字符串最后的冒号.
     * @param sourceStr String
     * @return String
     */
    public static String removeTrailingColon(String sourceStr)
    {
        // Removes at most one colon, and only when it is the last character: "a:b:" becomes "a:b",
        // "a::" becomes "a:", and "a:b" is returned unchanged.
        int len = sourceStr.lastIndexOf(":");
        if (len == (sourceStr.length() - 1))
        {
            sourceStr = sourceStr.substring(0, (sourceStr.length() - 1));
        }
        return sourceStr;
        
    }
    
    /**
     * 给字符串最后添加冒号.
     * @param sourceStr String
     * @return String
     */
    public static String addTrailingColon(String sourceStr)
    {
        // Appends a colon only when the last colon is not already the final character, so "host"
        // becomes "host:" and "host:" is unchanged.
        int len = sourceStr.lastIndexOf(":");
        // 如果最后没有冒号
        if (len != (sourceStr.length() - 1))
        {
            sourceStr = sourceStr + ":";
        }
        return sourceStr;
    }
    
    /**
     * 将设备信息转换成json对象.
     * @param devinfo DeviceInfo
     * @return JSONObject
     */
    public static JSONObject deviceInfoToJson(DeviceInfo devinfo)
    {
        JSONObject directdevobj = null;
        directdevobj = new JSONObject();
        
        try
        {
            // Keys must match those read by parseDeviceInfo; the address is stored under "ip" and
            // the device name under "deviceName".
            directdevobj.put("moduleType", devinfo.getModuleType());
            directdevobj.put("deviceType", devinfo.getDeviceType());
            directdevobj.put("ip", devinfo.getAddress());
            directdevobj.put("port", devinfo.getPort());
            directdevobj.put("deviceName", devinfo.getDeviceName());
            directdevobj.put("userName", devinfo.getUserName());
            directdevobj.put("passWord", devinfo.getPassword());
            directdevobj.put("previewType", devinfo.getPreviewStream());
            // Stored one lower than the in-memory value; parseDeviceInfo adds the 1 back, so a
            // playback stream of 2 is written as 1 and read back as 2.
            directdevobj.put("playbackType", devinfo.getPlaybackStream() - 1);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Any JSONException discards the partly built object and returns null.
            directdevobj = null;
        }
        
        return directdevobj;
    }
    
    /**
     * 从Json对象获取设备信息.
     * @param jsonData JSONObject
     * @return DeviceInfo
     */
    public static DeviceInfo parseDeviceInfo(JSONObject jsonData)
    {
        DeviceInfo directdevice;
        try
        {
            int moduleType = jsonData.getInt("moduleType");
            // A moduleType of 1 builds a ModuleDeviceInfo; any other value, or a missing or
            // non-numeric key, builds a plain DeviceInfo with module type 0.
            if (moduleType == 1) // 模块块设备
            {
                ModuleDeviceInfo moduleDeviceInfo = new ModuleDeviceInfo();
                directdevice = moduleDeviceInfo;
                moduleDeviceInfo.setModuleType(1);
            }
            else
            // 非模块设备
            {
                directdevice = new DeviceInfo();
                directdevice.setModuleType(0);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            directdevice = new DeviceInfo();
            directdevice.setModuleType(0);
        }

        // 使用UUID对象来创建元素的ID
        UUID guid = UUID.randomUUID();

        try
        {
            // The stream fields have their own try, so a missing one does not stop the rest from
            // being parsed; a missing previewType also leaves playbackType unset.
            directdevice.setPreviewStream(jsonData.getInt("previewType"));
            directdevice.setPlaybackStream(jsonData.getInt("playbackType") + 1);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Each call assigns a fresh random UUID, so parsing the same JSON twice gives two
            // records with different uuids.
            directdevice.setUuid(guid.toString().trim());
            // deviceType, ip, port and deviceName are required, and a missing one makes the method
            // return null; userName defaults to an empty string, and the password is set only when
            // present.
            directdevice.setDeviceType(jsonData.getInt("deviceType"));
            directdevice.setAddress(jsonData.getString("ip"));
            directdevice.setPort(jsonData.getString("port"));
            directdevice.setName(jsonData.getString("deviceName"));
            directdevice.setUserName(jsonData.has("userName") ? jsonData.getString("userName") : "");
            if (jsonData.has("passWord"))
            {
                directdevice.setPassword(jsonData.getString("passWord"));
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            directdevice = null;
        }
        
        return directdevice;
    }
}
