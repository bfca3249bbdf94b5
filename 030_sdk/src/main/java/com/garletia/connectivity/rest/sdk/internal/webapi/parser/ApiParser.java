/*
 * Static entry point that turns a spec file into an APIModel; each call builds a fresh AMF-backed
 * model, so parsing, optional validation and resolution all happen inside the call.
 */
package com.garletia.connectivity.rest.sdk.internal.webapi.parser;

import com.garletia.connectivity.rest.sdk.api.SpecFormat;
import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFAPIModel;

import java.io.File;

public class ApiParser {

  private ApiParser() {
  }

  public static APIModel parseModel(File spec, SpecFormat format, String rootDir,
                                    boolean skipValidations)
      throws ModelGenerationException {
    return new AMFAPIModel(spec, rootDir, format, skipValidations);
  }

}
