/*
 * Each public check answers whether the current user may read, create, update or delete for one
 * numbered rule type. Non-dispatchers always get true. Dispatchers get the matching flag of the
 * stored RuleDefination, found by findRule in the map AppSettings keeps. When no rule is stored,
 * read, update and delete checks return false. Only the three create checks and canEditTask fall
 * back to the stored DispatcherPermissions, where a flag counts only if it equals 1.
 */
package com.lordato.prefs;

import android.content.Context;

import com.lordato.models.userdata.DispatcherPermissions;
import com.lordato.models.userdata.RuleDefination;
import com.lordato.models.userdata.RuleDefinationLocal;

import java.util.HashMap;

/**
 * Access checks for dispatcher users, based on the stored access rules with a fallback to the
 * dispatcher permissions. Other users are allowed everything.
 */
public class PermissionChecker {

    /**
     * Looks up the stored access rule for the given action type.
     *
     * @param context  context used to read the stored rules
     * @param ruleType action type of the rule
     */
    private static RuleDefination findRule(Context context, int ruleType){
        // Any missing level returns null: no stored rule set, no map, or no entry for this type.
        // Callers treat null as "no rule" and pick their own fallback.
        RuleDefinationLocal ruleDefinationLocal = AppSettings.getActionType(context);
        if(ruleDefinationLocal != null){
            HashMap<Integer,RuleDefination> ruleDefinationHashMap = ruleDefinationLocal.getMapActionType();
            if(ruleDefinationHashMap != null){
                RuleDefination defination = ruleDefinationHashMap.get(ruleType);
                if(defination != null)
                    return defination;
            }
        }
        return null;
    }

    /**
     * Each getRuleN wrapper fixes one rule type number and does nothing beyond findRule.
     */
    private static RuleDefination getRule13(Context context) {
        return findRule(context, 13);
    }

    private static RuleDefination getRule2(Context context) {
        return findRule(context, 2);
    }

    private static RuleDefination getRule3(Context context) {
        return findRule(context, 3);
    }

    private static RuleDefination getRule10(Context context) {
        return findRule(context, 10);
    }

    private static RuleDefination getRule1(Context context){
        return findRule(context, 1);
    }

    /**
     * The read check for rule 13: a dispatcher with no stored rule 13 is denied.
     */
    public static boolean canReadRule13(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule13(context);
            if(r != null){
                return r.isReadable();
            }else
                return false;
        }else{
            return true;
        }
    }
    /**
     * The update check for rule 13; a missing rule denies dispatchers the same way.
     */
    public static boolean canUpdateRule13(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule13(context);
            if(r != null){
                return r.isUpdate();
            }else
                return false;
        }else{
            return true;
        }
    }

    /**
     * The rule 2 create check. A stored rule decides on its own, even when it forbids the action.
     * Only an absent rule defers to the createDriver permission.
     */
    public static boolean canCreateDriverRule2(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule2(context);
            if(r != null){
                return r.isCreate();
            } else {
                DispatcherPermissions dispatcherPermissions = AppSettings.getDispatcherPermissions(context);
                if(dispatcherPermissions != null) {
                    // Grants access only when createDriver is exactly 1. Example: 1 gives true,
                    // while 0, 2 or null give false; the null check runs first so unboxing cannot
                    // fail.
                    return !(dispatcherPermissions.getCreateDriver() == null || dispatcherPermissions.getCreateDriver() != 1);
                } else {
                    return false;
                }
            }
        }else{
            return true;
        }
    }

    /**
     * Same logic as the rule 2 check, but it reads rule 3. It falls back to the same createDriver
     * flag.
     */
    public static boolean canCreateDriverRule3(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule3(context);
            if(r != null){
                return r.isCreate();
            } else {
                DispatcherPermissions dispatcherPermissions = AppSettings.getDispatcherPermissions(context);
                if(dispatcherPermissions != null) {
                    return !(dispatcherPermissions.getCreateDriver() == null || dispatcherPermissions.getCreateDriver() != 1);
                } else {
                    return false;
                }
            }
        }else{
            return true;
        }
    }

    /**
     * Task creation reads rule 1. Its fallback is the createTask flag, which also must equal 1.
     */
    public static boolean canCreateTask(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule1(context);
            if(r != null){
                return r.isCreate();
            } else {
                DispatcherPermissions dispatcherPermissions = AppSettings.getDispatcherPermissions(context);
                if(dispatcherPermissions != null) {
                    return !(dispatcherPermissions.getCreateTask() == null || dispatcherPermissions.getCreateTask() != 1);
                } else {
                    return false;
                }
            }
        }else{
            return true;
        }
    }

    /**
     * Delete checks have no fallback. A dispatcher without the stored rule is denied.
     */
    public static boolean canDeleteRule2(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule2(context);
            if(r != null){
                return r.isDelete();
            }else
                return false;
        }else{
            return true;
        }
    }

    public static boolean canDeleteRule3(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule3(context);
            if(r != null){
                return r.isDelete();
            }else
                return false;
        }else{
            return true;
        }
    }

    public static boolean canDeleteRule1(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule1(context);
            if(r != null){
                return r.isDelete();
            }else
                return false;
        }else{
            return true;
        }
    }

    /**
     * The read check for rule 3, with no fallback: a missing rule denies dispatchers.
     */
    public static boolean canReadRule3(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule3(context);
            if(r != null){
                return r.isReadable();
            }else
                return false;
        }else{
            return true;
        }
    }
    /**
     * The read check for rule 10, with no fallback, matching the pattern of the other read checks.
     */
    public static boolean canReadRule10(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule10(context);
            if(r != null){
                return r.isReadable();
            }else
                return false;
        }else{
            return true;
        }
    }

    /**
     * Update checks for rules 2, 3 and 10 deny dispatchers when the rule is absent, unlike
     * canEditTask.
     */
    public static boolean canUpdateRule2(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule2(context);
            if(r != null){
                return r.isUpdate();
            }else
                return false;
        }else{
            return true;
        }
    }
    public static boolean canUpdateRule3(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule3(context);
            if(r != null){
                return r.isUpdate();
            }else
                return false;
        }else{
            return true;
        }
    }
    public static boolean canUpdateRule10(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule10(context);
            if(r != null){
                return r.isUpdate();
            }else
                return false;
        }else{
            return true;
        }
    }

    /**
     * The update check for rule 1. It is the only update check with a fallback, to the editTask
     * flag, granting access only when that flag equals 1.
     */
    public static boolean canEditTask(Context context){
        if(AppSettings.isDispatcher(context)){
            RuleDefination r = getRule1(context);
            if(r != null){
                return r.isUpdate();
            }else{
                DispatcherPermissions dispatcherPermissions = AppSettings.getDispatcherPermissions(context);
                if(dispatcherPermissions != null) {
                    return !(dispatcherPermissions.getEditTask() == null || dispatcherPermissions.getEditTask() != 1);
                } else {
                    return false;
                }
            }
        }else{
            return true;
        }
    }

}
