package com.alsatia.toefl.dao.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Speaking {
    @Id private Long id;
    private String userFirstId;
    private boolean isFirstReding;
    private boolean isFirstListening;

    @Generated(hash = 34261257)
    public Speaking(Long id, String userFirstId, boolean isFirstReding, boolean isFirstListening) {
        this.id = id;
        this.userFirstId = userFirstId;
        this.isFirstReding = isFirstReding;
        this.isFirstListening = isFirstListening;
    }
    @Generated(hash = 1279473463)
    public Speaking() {
    }
    public String getUserFirstId() {
        return this.userFirstId;
    }
    public void setUserFirstId(String userFirstId) {
        this.userFirstId = userFirstId;
    }
    public boolean getIsFirstReding() {
        return this.isFirstReding;
    }
    public void setIsFirstReding(boolean isFirstReding) {
        this.isFirstReding = isFirstReding;
    }
    public boolean getIsFirstListening() {
        return this.isFirstListening;
    }
    public void setIsFirstListening(boolean isFirstListening) {
        this.isFirstListening = isFirstListening;
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
}
