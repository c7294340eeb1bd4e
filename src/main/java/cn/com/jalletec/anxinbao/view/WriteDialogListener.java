package cn.com.jalletec.anxinbao.view;

/**
 * 手写签名框的回调
 */
public interface WriteDialogListener {
}
