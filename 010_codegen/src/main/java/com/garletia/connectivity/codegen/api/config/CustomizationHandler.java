package com.garletia.connectivity.codegen.api.config;

import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;

import java.util.List;

/**
 * Operations and Auxiliary Customization Handler.
 *
 * @param <O> Operation Model
 * @param <C> Connection Model
 * @param <T> Shapes Model
 */
public interface CustomizationHandler<O, C, T> {

  /**
   * @param operation the given Operation
   * @return {@link CodeSourceLocation} of the operation.
   */
  CodeSourceLocation getLocationForOperation(O operation);

  /**
   * @param connection the given Connection
   * @return {@link CodeSourceLocation} of the connection.
   */
  CodeSourceLocation getLocationForConnection(C connection);

  /**
   * @param operation the given Operation
   * @return {@link CodeSourceLocation} of the test connection.
   */
  CodeSourceLocation getLocationForTestConnection(O operation);

  /**
   * @param type the given Type
   * @return {@link CodeSourceLocation} of the data type.
   */
  CodeSourceLocation getLocationForDataType(T type);

  /**
   * @param operation the given Operation
   * @return {@link CodeSourceLocation} of the request type of the operation.
   */
  CodeSourceLocation getLocationForRequestType(O operation);


  /**
   * @param operation the given Operation
   * @return The DataTypes {@link CodeSourceLocation} of the Specific Response Type.
   */
  CodeSourceLocation getLocationForSpecificResponseType(O operation);

  /**
   * @param operationModel the given Operation
   * @return The DataTypes {@link CodeSourceLocation} of the Successful Response Type.
   */
  CodeSourceLocation getLocationForSuccessfulResponseType(O operationModel);

  /**
   * @param operation the given Operation
   * @return The DataTypes {@link CodeSourceLocation} of the Error Response Type.
   */
  CodeSourceLocation getLocationForErrorResponseType(O operation);

  /**
   * Defines if the response of an operation is to be mapped as a Successful Response.
   *
   * @param operation The Operation.
   * @return true if the response is a successful response. false if it is to be treated as a thrown error.
   */
  boolean isSuccessfulResponse(O operation);

  /**
   * @param operation the given Operation
   * @return The ErrorName of a specific response.
   */
  String getErrorKindForResponse(O operation);

  /**
   * Gets the error categories of the response of a given operation.
   *
   * @param operation The Operation.
   * @return A List of Categories to be included in the error.
   */
  List<String> getErrorCategoriesForResponse(O operation);

}
