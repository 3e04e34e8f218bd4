/*
 * Plain data holder with public fields. The constructor sets only typeA through typeG, to 1, 3, 2,
 * 1, 2, 2, 2; the other fields keep Java defaults: zero for ints and null for the strings and the
 * list.
 */
package unnamed;

import java.util.ArrayList;

public class LoginUpdateInfo
{
    public int typeA;
    public int typeB;
    public int typeC;
    public int typeD;
    public int typeE;
    public int typeF;
    public int typeG;
    public int impeach;
    public int mark;
    public int download;
    public int commentary;
    public ArrayList grades;
    public int secondCommentary;
    public String isActivity;
    public int update;
    public int recommend;
    public String releaseId;
    public int collect;
    public int edition;
    public String transId;

    public LoginUpdateInfo()
    {
        typeG = 2;
        typeF = 2;
        typeE = 2;
        typeD = 1;
        typeC = 2;
        typeB = 3;
        typeA = 1;
    }
}
