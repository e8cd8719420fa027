/*
 * Callback pair that receives a width and height on success or on error.
 */
package cn.alvitec.chineseas.itype;

public interface OnGlideLoadListener {
    void onSuccess(int width, int height);

    void onError(int width, int height);
}
