/*
 * Carries a consultation id and the chosen consultancy ids. toJson writes them under "consultId"
 * and "ids" and adds "cmd" 11057.
 */
package com.qiyukf.unicorn.protocol.attach.report;

import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;
import com.qiyukf.unicorn.protocol.attach.BaseAttachment;
import com.qiyukf.unicorn.protocol.attach.annotation.CmdId;

import java.util.List;

/**
 * Tells the service which consultancies the user chose for a consultation.
 */
@CmdId(id = 11057)
public class ConsultancyReport extends BaseAttachment {

    @AttachTag(key = "consultId")
    private long consultId;

    /**
     * Ids of the chosen consultancies, bound or written as a list under "ids".
     */
    @AttachTag(key = "ids")
    private List<Long> ids;

    public void setConsultId(long consultId) {
        this.consultId = consultId;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }
}
