/*
 * Holds a user-defined link as flat fields and turns it into the reader's UserDefinedLink;
 * convertToUdl hands all 23 fields, unconverted, to one constructor call.
 */
package com.norterex.app.js.params;

import com.norterex.app.reader.data.UserDefinedLink;

public class UdlItem extends JsMethodParam {

    String userId;
    long linkId;
    String bookId;
    String firstName;
    String lastName;
    String userType;
    String userTypeId;
    String imageUrl;
    String image;
    int pageNumber;
    int mediaSource;
    int mediaType;
    String startPos;
    String endPos;
    int forPage;
    int sharing;
    String creationDate;
    String deletedTs;
    String linkTitle;
    String linkSupplement;
    String url;
    String publisher_name;
    String domain;

    public UserDefinedLink convertToUdl() {
        // Arguments are positional and follow the constructor, not the field order here: sharing
        // comes before forPage, mediaType before mediaSource, and linkSupplement before linkTitle.
        // Many of them share a type, so a swap would still compile.
        UserDefinedLink userDefinedLink = new UserDefinedLink(
                this.userId,
                this.linkId,
                this.bookId,
                this.pageNumber,
                this.startPos,
                this.endPos,
                this.sharing,
                this.forPage,
                this.mediaType,
                this.mediaSource,
                this.linkSupplement,
                this.linkTitle,
                this.url,
                this.firstName,
                this.lastName,
                this.userType,
                this.creationDate,
                this.imageUrl,
                this.image,
                this.userTypeId,
                this.deletedTs,
                this.publisher_name,
                this.domain);

        return userDefinedLink;
    }
}
