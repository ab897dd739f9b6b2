package com.obtalin.template;

//上传状态
public interface OnUploadStateListener {
}
