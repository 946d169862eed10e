/*
 * Provides static regex checks on strings, each compiling its pattern on every call and requiring
 * the whole string to match via matches(). Checks built on "*" accept the empty string. Passing
 * null throws NullPointerException from Pattern.matcher.
 */
package com.tw.soldeno.control.validation;

import java.util.regex.Pattern;

public class StringValidator {

    public static boolean checkStringAboveLength(String string,int length){
        // For example, length 6 builds "^.{6,}$", which needs at least six characters. "." does
        // not match line terminators, so a string containing a newline fails.
        String regex = "^.{"+length+",}$";
        Pattern pattern = Pattern.compile(regex);
        java.util.regex.Matcher m = pattern.matcher(string);
        return m.matches();
    }

    public static boolean checkStringJustDigit(String string){
        // "*" lets the empty string pass.
        String regex = "^[0-9]*$";
        Pattern pattern = Pattern.compile(regex);
        java.util.regex.Matcher m = pattern.matcher(string);
        return m.matches();
    }

    public static boolean checkStringJustLetter(String string){
        String regex = "^[A-Za-z]*$";
        Pattern pattern = Pattern.compile(regex);
        java.util.regex.Matcher m = pattern.matcher(string);
        return m.matches();
    }

    public static boolean checkStringJustDigitAndLetter(String string){
        String regex = "^[A-Za-z0-9]*$";
        Pattern pattern = Pattern.compile(regex);
        java.util.regex.Matcher m = pattern.matcher(string);
        return m.matches();
    }

    public static boolean checkStringContainDigitAndLetter(String string){
        // matches() demands a whole-string match however ^ and $ bind across the alternation. So
        // "abc1" and "1abc" pass, while "abc" and "123" fail.
        String regex = "^([A-Za-z0-9]*[A-Za-z]+[0-9]+[A-Za-z0-9]*)|([A-Za-z0-9]*[0-9]+[A-Za-z]+[A-Za-z0-9]*)$";
        Pattern pattern = Pattern.compile(regex);
        java.util.regex.Matcher m = pattern.matcher(string);
        return m.matches();
    }

    public static boolean checkStringisEmail(String string){
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern pattern = Pattern.compile(regex);
        java.util.regex.Matcher m = pattern.matcher(string);
        return m.matches();
    }

}
