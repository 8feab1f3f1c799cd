// Stand-in for the MoreFun YSDK multiple-application printer (com.morefun.yapi.device.printer, obfuscated d_2): it
// keeps what it printed (one string per job, a line per print line, "**" around bold lines, "[image WxH]" for
// bitmaps) and answers with the status of its printer status handle.
package com.morefun.yapi.device.printer;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    public final List<String> printed = new ArrayList<>();
    public final List<Bundle> configs = new ArrayList<>();
    private final f_2 status;

    public d_2(f_2 status) {
        this.status = status;
    }

    public void Zg(List<c_2> lines, e_2 listener, Bundle config) throws RemoteException {
        int result = status.u();
        if (result == 0) {
            StringBuilder job = new StringBuilder();
            for (c_2 line : lines) {
                if (line.b != null) {
                    job.append("[image ").append(line.b.getWidth()).append('x').append(line.b.getHeight()).append(']');
                } else if (line.d == 1) {
                    job.append("**").append(line.text).append("**");
                } else {
                    job.append(line.text);
                }
                job.append('\n');
            }
            synchronized (this) {
                printed.add(job.toString());
                configs.add(new Bundle(config));
            }
        }
        listener.onPrintResult(result);
    }
}
