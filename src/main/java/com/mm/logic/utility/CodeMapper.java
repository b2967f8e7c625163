/*
 * Four fixed code translations, each a pure static switch. Each returns one target value for a
 * single matching input and a fixed fallback for every other input, including zero and negatives.
 */
package com.mm.logic.utility;

/**
 * 码值映射工具类. 
 *
 */
public class CodeMapper
{
    /**
     * 1码值映射到3.
     * 
     * @param code int
     * @return int
     */
    public static int mapCodeOneToThree(int code)
    {
        // Any code other than 1 yields 2, so 0 gives 2, 1 gives 3 and 7 gives 2.
        int result = 2;
        switch (code)
        {
            case 1:
                result = 3;
                break;
            default:
                break;
        }
        
        return result;
    }
    
    /**
     * 2码值映射到3.
     * 
     * @param code int
     * @return int
     */
    public static int mapCodeTwoToThree(int code)
    {
        // Only 2 maps to 3; every other input, including 3 itself, falls back to 2.
        int result = 2;
        switch (code)
        {
            case 2:
                result = 3;
                break;
            default:
                break;
        }
        
        return result;
    }
    
    /**
     * 3码值映射到2.
     * 
     * @param code int
     * @return int
     */
    public static int mapCodeThreeToTwo(int code)
    {
        // The fallback here is 1, not 2: 3 gives 2, while 2 and 0 both give 1.
        int result = 1;
        switch (code)
        {
            case 3:
                result = 2;
                break;
            default:
                break;
        }
        
        return result;
    }
    
    /**
     * 2码值映射到1.
     * 
     * @param code int
     * @return int
     */
    public static int mapCodeTwoToOne(int code)
    {
        // Only 2 becomes 1; 1 and every other code return 2, so this does not undo
        // mapCodeOneToThree.
        int result = 2;
        switch (code)
        {
            case 2:
                result = 1;
                break;
            default:
                break;
        }
        
        return result;
    }
}
